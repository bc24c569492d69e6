import javax.microedition.lcdui.Image;

/**
 * Sprite model used to draw animated tiles. It can be used in multiple tiles
 * - Tiles can be of one single image or multiple images drawn in a strip
 * - Tiles can be drawn in different layers and start hidden
 */
public class AnimatedSprite extends SpriteModel {
	//animation related variables
	private boolean looping;
	private boolean reversed;
	private int speed; 
	private ImageStrip strip;
	private boolean stopAtEnd;
	private int triggerFrame;

	private boolean hidden; 
	private int layer;

	//animation variables
	public final static int PLAY_FORWARD = 0;
	public final static int PLAY_LOOP = 1;
	public final static int PLAY_ONCE = 2;

	//anchoring options
	public final static int ANCHOR_START = 0; 
	public final static int ANCHOR_CENTER = 1;
	public final static int ANCHOR_END = 2;

	/**
	 * Single-image constructor: the strip stays null, so frame lookups return the base image and
	 * the frame count is 1.
	 */
	public AnimatedSprite(Image image, int height, boolean walkable, boolean visible, boolean looping,
			int speed, boolean stopAtEnd, boolean reversed, int triggerFrame, boolean startHidden, int layer) {
		// startHidden is stored apart from the model's visible flag, as this sprite's hidden state.
		super(image, height, walkable, visible);
		this.looping = looping;
		this.speed = speed;
		this.stopAtEnd = stopAtEnd;
		this.reversed = reversed;
		this.triggerFrame = triggerFrame;
		this.layer = layer; 
		this.hidden = startHidden;
	}

	/**
	 * The first strip frame becomes the base image, so the strip must not be null.
	 */
	public AnimatedSprite(ImageStrip strip, int height, boolean walkable, boolean visible, boolean looping,
			int speed, boolean stopAtEnd, boolean reversed, int triggerFrame, boolean startHidden, int layer) {
		super(strip.getFrame(0), height, walkable, visible);
		this.looping = looping;
		this.speed = speed;
		this.strip = strip;
		this.stopAtEnd = stopAtEnd; 
		this.reversed = reversed;  
		this.triggerFrame = triggerFrame; 
		this.hidden = startHidden;
		this.layer = layer; 
	}

	public boolean isStopAtEnd() {
		return stopAtEnd;
	}

	public boolean isLooping() {
		return looping;
	}

	public boolean isReversed() {
		return reversed;
	}

	public int getTriggerFrame() {
		return triggerFrame;
	}

	/**
	 * Read by the level loader to hide a stack when the tile is placed.
	 */
	public boolean isHidden(){ //used to know if a tile starts hidden
		return hidden;
	}

	public int getLayer() {
		return layer;
	}

	public int getSpeed() {
		return speed;
	}

	public ImageSet getStrip() {
		return strip;
	}

	public boolean hasStrip(){
		if(strip == null) return false;
		else return true;
	}

	/**
	 * With no strip, the frame argument is ignored and the single image is returned.
	 */
	public Image getImage(int frame) {
		if(strip == null) //if our tile has just one image
			return super.getImage();
		else return strip.getFrame(frame);
	}

	/**
	 * Zero ticks per frame makes a tile advance one frame on every second update.
	 */
	public int getTicksPerFrame() {
		if(strip == null) //if our tile has just one image
			return 0;
		else return strip.getTicksPerFrame();
	}

	public int getFrameCount() {
		if(strip == null) //if our tile has just one image 		
			return 1;
		else return strip.getFrameCount();
	}

	/**
	 * Also nulls the strip's shared frame array, so every tile using this model loses its images.
	 */
	public void clearImage(){
		super.clearImage();
		if(strip != null){
			strip.release();
		}
	}	
}
