/*
 * Splits one flat frame array into four equal quarters and looks up a frame by its position inside
 * a direction's quarter: direction 1 uses the first quarter, 4 the second, 2 the third and 3 the
 * fourth.
 */
import javax.microedition.lcdui.Image;

public class DirectionalImages extends ImageSet{

	protected final int framesPerDirection;

	public DirectionalImages(Image[] frames, int ticksPerFrame){
		super(frames, ticksPerFrame);
		// Integer division: ten frames give 2 per direction.
		framesPerDirection = frames.length / 4; 
	}

	public int getFramesPerDirection(){
		return framesPerDirection;
	}

	public Image getDirectionalFrame(int frame, int direction){
		int index = 0;
		try{
			//each direction owns one quarter of the frames
			if(direction == 1)
				index = frame;
			else if(direction == 4)
				index = framesPerDirection + frame;
			else if(direction == 2)
				index = 2 * framesPerDirection + frame;
			else if(direction == 3)
				index = 3 * framesPerDirection + frame;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Any other direction leaves index 0, the first frame.
		if(index >= frames.length) return null; //security for runtime errors
		return frames[index];
	}
}
