import javax.microedition.lcdui.Graphics;

/**
 * The calls that the map makes back into the canvas: text, sounds, the inventory, lives and the
 * end of a level.
 */
public interface Overlay
{
    void drawText(String s, int x, int y, int anchor, Graphics g);

    void playExitSound();

    boolean hasItem(AnimatedTile tile);

    void removeItem(AnimatedTile tile);

    void loseLife();
    void completeLevel();

    void collect(AnimatedTile tile);
}
