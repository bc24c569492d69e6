/*
 * Holds animation frames in play order and returns one by index, or null when the index is past
 * the end.
 */
import javax.microedition.lcdui.Image;

public class ImageStrip extends ImageSet{

	public ImageStrip(Image[] frames, int ticksPerFrame){
		super(frames, ticksPerFrame);
	}

	public Image getFrame(int frame){
		if(frame >= frames.length) return null; //security for runtime errors
		return frames[frame];
	}

	public int getFrameCount(){
		return frames.length;
	}

}
