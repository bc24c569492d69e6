/*
 * Draws one frame of a directional sprite model facing the tile's current direction and advances
 * the frame within that direction's frames on each update call. The direction can be changed
 * freely, and resetDirection returns it to the default last given to setDefaultDirection. The
 * locked flag is only stored and read here.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile that uses the directional sprites, drawn facing its current direction.
 */
public class DirectionalTile extends Tile{

	protected SpriteModel model;
	protected int direction;
	protected int defaultDirection;
	protected boolean locked;

	public DirectionalTile(DirectionalSprite model){
		this.model = model;
		this.direction = 1;
		this.defaultDirection = 1;
		locked = false;
	}

	public SpriteModel getModel() {
		return model;
	}

	public void draw(int x, int y, Graphics g) {
		g.drawImage(getFrameImage(), x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void update() {
		//animation update code
		int ticksPerFrame = model.getTicksPerFrame();
		if (tickCount < ticksPerFrame) {
			tickCount++;
		} else {
			tickCount = 0;
			// A DirectionalSprite reports frames per direction as its frame count, so frameIndex
			// wraps within one quarter; each frame lasts ticksPerFrame + 1 calls.
			if (frameIndex < model.getFrameCount() - 1) {
				frameIndex++;
			} else {
				frameIndex = 0;
			}
		}
	}

	public Image getFrameImage(){
		return ((DirectionalSprite)model).getDirectionalFrame(frameIndex, direction);
	}

	public void setDirection(int direction){
		this.direction = direction;
	}

	public void setDefaultDirection(int defaultDir){
		this.defaultDirection = defaultDir;
		// The tile faces the new default at once.
		this.direction = defaultDir;
	}

	public void resetDirection(){
		this.direction = this.defaultDirection;
	}

	public int getDirection(){
		return direction;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
