import java.util.Hashtable;

/**
 * Small worlds for the rules: a GameMap built from rows as LevelLoader builds one from a level
 * file (the characters of the legend in data/levels.txt), with the canvas of a Play as its view.
 */
class TestWorld {

	/**
	 * Each entry is a character, a space, then sprite ids pushed bottom to top; @ puts the player
	 * (0) on floor (1).
	 */
	private static final String LEGEND = ". 1|# 2|~ 3|= 3 4|b 5|x 6|E 8|H 1 11|L 1 12|t 1 13|l 1 14|$ 1 16|s 1 18|k 1 19|D 1 20|S 1 24|@ 1 0";
	private static final int[] ALL_IDS = {0, 1, 2, 3, 4, 5, 6, 8, 9, 11, 12, 13, 14, 16, 17, 18, 19, 20, 24};

	final Play play;
	final GameMap map;

	TestWorld(Play play, int boxes, String[] rows) throws Exception {
		this.play = play;
		((LevelLoader) play.get("levelLoader")).setVisibleIds(ALL_IDS);
		Hashtable legend = new Hashtable();
		String[] entries = LEGEND.split("\\|");
		for (int i = 0; i < entries.length; i++) legend.put(entries[i].substring(0, 1), entries[i].substring(2).split(" "));
		map = new GameMap(rows[0].length(), play.canvas, 128, 128);
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				String[] ids = (String[]) legend.get(rows[y].substring(x, x + 1));
				if (ids == null) continue;
				map.setStack(x, y, new TileStack(5));
				for (int k = 0; k < ids.length; k++) {
					SpriteModel model = model(Integer.parseInt(ids[k]));
					Tile tile = model instanceof DirectionalSprite ? (Tile) new DirectionalTile((DirectionalSprite) model)
							: new AnimatedTile((AnimatedSprite) model);
					map.getStack(x, y).push(tile);
					// Sprites are shared registry instances, so identity picks out the player (0),
					// cross (6) and hidden marker (5).
					if (model == model(0)) map.setPlayer((DirectionalTile) tile, x, y);
					if (model == model(6)) map.addSelected((AnimatedTile) tile);
					if (model == model(5)) map.hideStack(map.getStack(x, y));
				}
			}
		}
		map.setPoints(boxes);
		map.setNormalMode(false);
		play.canvas.world = map;
	}

	/** A block of the one field x, y with the tile over its ground; behaviour and path mode as in the level files. */
	void block(int x, int y, int behaviour, int pathMode, boolean forward, int[][] path) {
		// getTiles()[1] is the second tile from the bottom, the one above the ground.
		map.addBlock(x, y, map.getStack(x, y).getTiles()[1], 1, 1, path, behaviour, pathMode, forward);
	}

	/** Makes the switch at x, y act on the top tile at targetX, targetY, as LevelLoader does. */
	void link(int x, int y, int targetX, int targetY, int kind) {
		TileStack stack = map.getStack(x, y);
		// Takes off the plain switch tile (18) and puts a SwitchTile with off look 18 and on look
		// 17.
		stack.pop();
		stack.push(new SwitchTile((AnimatedSprite) model(18), (AnimatedSprite) model(17),
				(AnimatedTile) map.getStack(targetX, targetY).getTop(), kind));
		map.addChangedStack(stack);
	}

	static SpriteModel model(int id) {
		return SpriteRegistry.getInstance().getSprite(id);
	}

	int top(int x, int y) {
		return top(map, x, y);
	}

	/** The id of the top tile at x, y, or -1 where there is none. */
	static int top(GameMap map, int x, int y) {
		Tile top = map.getStack(x, y).getTop();
		// Ids 0 to 24 are searched; a model outside them also gives -1.
		for (int id = 0; top != null && id < 25; id++) {
			if (model(id) == top.getModel()) return id;
		}
		return -1;
	}

	/** Plays keys as Play.keys does, with the map drawn once a frame. */
	void keys(String keys) {
		// Begins the map and sets the playing state so keys reach the world.
		map.begin();
		play.canvas.state = GameCanvas.STATE_PLAYING;
		play.keys(keys);
	}
}
