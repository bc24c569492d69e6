import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class EgyptQuest extends MIDlet {
	protected GameCanvas canvas;

	/**
	 * At the first start shows the title for two seconds by blocking this thread, then switches to
	 * the menu and repaints. A resume after pauseApp keeps the running canvas.
	 */
	public void startApp() {
		if (canvas != null) {
			return;
		}
		canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);

		canvas.setState(GameCanvas.STATE_TITLE);
		canvas.repaint();

		try {
			synchronized (this) {
				wait(2000);
			}
		} catch (InterruptedException e) {
		}

		canvas.setState(GameCanvas.STATE_MENU);
		canvas.repaint();

	}

	public void pauseApp() {
	}

	/**
	 * Releases canvas resources and clears every registered sprite image before the MIDlet is
	 * destroyed.
	 */
	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.releaseResources();
		}
		SpriteRegistry.getInstance().clear();
		canvas = null;
		System.gc();
		notifyDestroyed();
	}
}
