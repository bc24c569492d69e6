/*
 * Holds the data shared by every tile that uses one sprite: a single image, the pixel height that
 * TileStack adds to raise the tiles above it, and walkable and visible flags. Subclasses supply
 * frame strips and animation timing.
 */
import javax.microedition.lcdui.Image;

public abstract class SpriteModel {
	protected Image image;
	protected int height; 
	protected boolean walkable;
	protected boolean visible;

	public SpriteModel(Image image, int height, boolean walkable, boolean visible) {
		this.image = image;
		this.height = height;
		this.walkable = walkable;
		this.visible = visible;
	}

	public Image getImage() {
		return image;
	}

	public int getHeight() {
		return height;
	}

	public boolean isWalkable() {
		return this.walkable;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public abstract ImageSet getStrip(); 

	public abstract boolean hasStrip();
	
	public abstract int getTicksPerFrame(); 

	public abstract int getFrameCount();

	public void clearImage(){
		image = null;		
	}
}
