import javax.microedition.lcdui.Graphics;

/**
 * Base for map tiles; each tile keeps its own frame and tick counters while sharing a sprite
 * model.
 */
public abstract class Tile {

	protected int frameIndex = 0;
	protected int tickCount = 0;

	public abstract void update(); //updates the tile animation logic

	public abstract void draw(int x, int y, Graphics g); //draws the tile in x,y

	public abstract SpriteModel getModel(); //used to get a tile's sprite model (abstract)

}
