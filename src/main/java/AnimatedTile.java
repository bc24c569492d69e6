/*
 * Draws the current frame of an animated sprite model at a screen position and advances that frame
 * on each update call, using the frame index and tick counter inherited from Tile.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile drawn from an animated sprite model.
 */
public class AnimatedTile extends Tile{

	protected SpriteModel model;
	protected boolean selected = false;

	public AnimatedTile(AnimatedSprite model){
		this.model = model;
	}

	public SpriteModel getModel() {
		return model;
	}

	public void draw(int x, int y, Graphics g) {
		g.drawImage(getCurrentImage(), x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void update() {
		//animation update code
		int ticksPerFrame = model.getTicksPerFrame();
		// With ticksPerFrame 3 the counter goes 1, 2, 3, then resets, so each frame lasts four
		// calls; a single-image model gives 0 ticks and one frame.
		if (tickCount < ticksPerFrame) {
			tickCount++;
		} else {
			tickCount = 0;
			if (frameIndex < model.getFrameCount() - 1) {
				frameIndex++;
			} else {
				frameIndex = 0;
			}
		}
	}

	public Image getCurrentImage(){
		// The cast needs the model to stay an AnimatedSprite.
		return ((AnimatedSprite)model).getImage(frameIndex);
	}
}
