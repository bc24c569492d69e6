import javax.microedition.lcdui.Graphics;

/**
 * Overlay over the map that tracks animated tiles and draws text.
 */
public interface Overlay
{
    void drawText(String s, int x, int y, int _pad, Graphics g2d);

    void clear();

    boolean contains(AnimatedTile tile);

    void add(AnimatedTile tile);

    void update();
    void dispose();

    void remove(AnimatedTile tile);
}
