import javax.microedition.lcdui.Image;

/**
 * Helper class that holds a strip of images
 * Role: Generalizes strip and directional images 
 * 
 */
public abstract class ImageSet{
	
	protected Image[] frames;

	protected int ticksPerFrame;
	
	/**
	 * The frame array is kept, not copied, so release clears it for every holder.
	 */
	public ImageSet(Image[] frames, int ticksPerFrame){
		this.frames = frames;
		this.ticksPerFrame = ticksPerFrame;
	}

	public int getTicksPerFrame(){
		return ticksPerFrame;
	}
	
	/**
	 * Nulls entries in place; frames.length must stay the same for index checks.
	 */
	public void release(){
		for(int i=0; i< frames.length; i++){
			frames[i] = null;
		}
	}
	
}
