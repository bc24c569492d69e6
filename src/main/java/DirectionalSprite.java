import javax.microedition.lcdui.Image;

/**
 * Sprite model for directional tiles. It can be used in multiple directional tiles
 * Role: Stores the data needed for a directional tile
 * - Has a different sprite for each direction
 */
public class DirectionalSprite extends SpriteModel {
	private DirectionalImages strip;

	/**
	 * The base image is null, so frames come only from the directional strip.
	 */
	public DirectionalSprite(DirectionalImages strip, int height, boolean walkable, boolean visible) {
		super(null, height, walkable, visible);
		this.strip = strip;
	}

	public ImageSet getStrip() {
		return strip;
	}	

	public boolean hasStrip(){
		return true; //always has strip
	}

	public Image getDirectionalFrame(int frameIndex, int direction){
		return strip.getDirectionalFrame(frameIndex, direction);
	}

	public int getTicksPerFrame() {
		if(strip == null)
			return 0;
		else return strip.getTicksPerFrame();
	}

	/**
	 * Counts frames per direction, not the whole strip, so tile animation stays in one quarter.
	 */
	public int getFrameCount() {
		if(strip == null)
			return 1;
		else return strip.getFramesPerDirection();
	}

	/**
	 * Nulls the shared directional frames for every tile using this model.
	 */
	public void clearImage(){
		super.clearImage();
		if(strip != null){
			strip.release();
		}
	}

}
