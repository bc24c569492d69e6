import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world of one level: a square grid of tile stacks with the player, boxes and their crosses,
 * doors, switches, moving blocks and the exit.
 * Role: LevelLoader builds it, GameCanvas draws it once a frame and steers the player, and the
 *  map calls back into the canvas through the Overlay.
 */
public class GameMap {

	//sprite ids the rules tell apart
	private static final int EXIT = 8;
	/**
	 * These ids must match the sprite ids in the level data.
	 */
	private static final int EXIT_OPEN = 9;
	private static final int HEAVY_BOX = 11;
	private static final int LIGHT_BOX = 12;
	private static final int DOOR = 20;
	private static final int[] ITEMS = {13, 14, 16, 19}; //seconds, life, score, key

	//block behaviours and path modes as the level files give them
	private static final int PLATFORM_SWITCHED = 0; //moves while a switch has it on
	private static final int ENEMY = 2; //always moves, and costs a life when it meets the player
	private static final int PATH_ROUND = 1; //otherwise the path is walked back and forth

	//directions of a DirectionalTile: 1 up, 2 down, 3 right, 4 left, as the keys in prof control
	private static final int UP = 1;
	private static final int DOWN = 2;
	private static final int RIGHT = 3;
	private static final int LEFT = 4;
	/**
	 * Index 0 is unused, so a direction indexes the table directly. UP lowers y and DOWN raises
	 * it.
	 */
	private static final int[] DX = {0, 0, 0, 1, -1};
	private static final int[] DY = {0, -1, 1, 0, 0};
	/**
	 * The order is up, right, down, left. One quarter turns clockwise, two turn back, and three
	 * turn counter-clockwise.
	 */
	private static final int[] CLOCKWISE = {1, 3, 2, 4}; //the directions in turn on the screen

	private static final int STEP_FRAMES = 4; //frames a step or a turn takes
	private static final int BLOCK_FRAMES = 8; //frames from one step of a block to the next
	private static final int MESSAGE_FRAMES = 33; //about two seconds of the canvas' 60 ms frames
	private static final int PANEL_WIDTH = 14; //the side panels left and right of the view
	private static final int HUD_HEIGHT = 40; //the HUD strip below the view

	private Overlay view;
	private TileStack[][] grid;
	private int size;
	private int areaWidth, areaHeight;
	private int originX, originY; //where the player's field is drawn in the view
	private boolean normalMode = true;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Image banner;
	private String line1 = "", line2 = "";
	private int messageFrames;
	private int points, time;

	private DirectionalTile player;
	private int playerX, playerY;
	private GridPosition start;

	private Vector crosses; //the stacks marked with a cross
	private Vector animated;
	private Vector changedStacks; //the stacks with a switch on top
	private Vector hidden;
	private Vector blocks;
	private Vector collected; //the items taken since the level began
	private Vector motions; //tiles gliding to the stack they moved to
	private Tile[][][] initialTiles; //every stack as the level file put it
	private Vector initialHidden;

	private boolean playing, exitOpen, timeUp;
	private int moveFrames; //frames left of the player's step, turn or push
	private int heldKey;

	public GameMap(int size, Overlay view, int canvasWidth, int canvasHeight){
		this.view = view;
		// Both side panels come off the width; for example, a 176-pixel canvas leaves 148.
		areaWidth = canvasWidth - 2 * PANEL_WIDTH;
		areaHeight = canvasHeight - HUD_HEIGHT;
		resize(size);
	}

	//readies the map for the next level; only the banner is kept
	public void resize(int size){
		this.size = size;
		grid = new TileStack[size][size];
		player = null;
		crosses = new Vector();
		animated = new Vector();
		changedStacks = new Vector();
		hidden = new Vector();
		blocks = new Vector();
		collected = new Vector();
		motions = new Vector();
		initialTiles = null;
		showMessage("", "");
		playing = exitOpen = timeUp = false;
		moveFrames = heldKey = 0;
	}

	public void setPoints(int points){
		this.points = points;
	}

	public void setTimeLeft(int time){
		this.time = time;
	}

	public int getTime(){
		return time;
	}

	public TileStack getStack(int x, int y){
		return grid[x][y];
	}

	public void setStack(int x, int y, TileStack stack){
		grid[x][y] = stack;
	}

	public void setPlayer(DirectionalTile player, int x, int y){
		this.player = player;
		playerX = x;
		playerY = y;
		start = new GridPosition(this, x, y);
	}

	public void addSelected(AnimatedTile tile){
		// The tile must already lie in the grid. stackOf gives null otherwise.
		crosses.addElement(stackOf(tile));
	}

	public void addAnimated(AnimatedTile tile){
		animated.addElement(tile);
	}

	public void addChangedStack(TileStack stack){
		changedStacks.addElement(stack);
	}

	//a hidden stack is neither drawn nor walked on until a switch shows it
	public void hideStack(TileStack stack){
		if(!hidden.contains(stack))
			hidden.addElement(stack);
	}

	/**
	 * A block moves its tile and what stands on it along the path, whose entries are fields
	 * relative to x, y; the width x height fields from x, y move together.
	 */
	public void addBlock(int x, int y, Tile tile, int width, int height, int[][] path,
			int behaviour, int pathMode, boolean direction){
		Block block = new Block();
		block.tile = tile;
		block.startX = x;
		block.startY = y;
		// The block tile must already be in the stack at x, y. depth is the number of tiles under
		// it.
		block.depth = depthOf(grid[x][y], tile);
		block.width = width;
		block.height = height;
		block.path = path;
		block.behaviour = behaviour;
		block.round = pathMode == PATH_ROUND;
		block.startForward = direction;
		blocks.addElement(block);
		resetBlock(block);
	}

	public void setOrigin(int x, int y){
		originX = x;
		originY = y;
	}

	public void setNormalMode(boolean normalMode){
		this.normalMode = normalMode;
	}

	public Image getBanner(){
		return banner;
	}

	public void setBanner(Image banner){
		this.banner = banner;
	}

	//shows two lines on the banner for about two seconds; two empty lines clear it
	public void showMessage(String line1, String line2){
		this.line1 = line1;
		this.line2 = line2;
		messageFrames = line1.length() + line2.length() == 0 ? 0 : MESSAGE_FRAMES;
	}

	//starts play after loading or a restart
	public void begin(){
		// The snapshot is taken only on the first begin after resize. Begins after a reset reuse
		// it.
		if(initialTiles == null){
			initialTiles = new Tile[size][size][];
			for(int x = 0; x < size; x++){
				for(int y = 0; y < size; y++){
					TileStack stack = grid[x][y];
					if(stack != null){
						initialTiles[x][y] = new Tile[stack.getSize()];
						// The stack's tiles go into a new array so later pushes and pops leave the
						// snapshot as it was.
						System.arraycopy(stack.getTiles(), 0, initialTiles[x][y], 0, stack.getSize());
					}
				}
			}
			initialHidden = copy(hidden);
		}
		playing = true;
	}

	//puts every tile back where the level file put it and stops play until begin
	public void reset(){
		if(initialTiles != null){
			for(int x = 0; x < size; x++){
				for(int y = 0; y < size; y++){
					TileStack stack = grid[x][y];
					if(stack == null) continue;
					while(stack.getSize() > 0) stack.pop();
					for(int k = 0; k < initialTiles[x][y].length; k++){
						Tile tile = initialTiles[x][y][k];
						// The same tile objects go back. The opened exit is undone because the
						// snapshot still holds the original exit tile.
						if(tile instanceof DirectionalTile)
							((DirectionalTile)tile).resetDirection();
						stack.push(tile);
					}
				}
			}
			hidden = copy(initialHidden);
		}
		for(int i = 0; i < changedStacks.size(); i++){
			TileStack stack = (TileStack)changedStacks.elementAt(i);
			((SwitchTile)stack.getTop()).reset();
			stack.recomputeHeights();
		}
		for(int i = 0; i < blocks.size(); i++){
			resetBlock((Block)blocks.elementAt(i));
		}
		playerX = start.getX();
		playerY = start.getY();
		collected.removeAllElements();
		motions.removeAllElements();
		// Play stays stopped until begin is called.
		playing = exitOpen = timeUp = false;
		moveFrames = heldKey = 0;
	}

	//lets go of the map's tiles
	public void dispose(){
		grid = null;
		initialTiles = null;
		player = null;
		crosses = animated = changedStacks = hidden = initialHidden = null;
		blocks = collected = motions = null;
		banner = null;
	}

	//the time is up: no more moves, and once the message has been shown a life is lost
	public void stopTimer(){
		if(!timeUp){
			timeUp = true;
			playing = false;
			heldKey = 0;
		}
	}

	public int getBoxesRemaining(){
		int placed = 0;
		for(int i = 0; i < crosses.size(); i++){
			Tile top = ((TileStack)crosses.elementAt(i)).getTop();
			if(is(top, HEAVY_BOX) || is(top, LIGHT_BOX)) placed++;
		}
		// points serves as the number of boxes to place. The result can go below zero.
		return points - placed;
	}

	public boolean isBusy(){
		return moveFrames > 0;
	}

	//ends the step under way at once
	public void finishMove(){
		if(moveFrames > 0){
			moveFrames = 0;
			// The gliding tiles jump to their places. arrive still runs, so reaching the exit is
			// not skipped.
			motions.removeAllElements();
			arrive();
		}
	}

	public void moveUp(boolean held){
		press(UP, held);
	}

	public void moveDown(boolean held){
		press(DOWN, held);
	}

	public void moveRight(boolean held){
		press(RIGHT, held);
	}

	public void moveLeft(boolean held){
		press(LEFT, held);
	}

	public void releaseMove(){
		heldKey = 0;
	}

	public void clearPlayerInput(){
		releaseMove();
	}

	/**
	 * FIRE: works on the field in front of the player. A heavy box moves one field, a light box
	 * slides to the first barrier, a door opens with a key, a switch toggles.
	 */
	public void act(){
		// No action is taken during a step or a turn.
		if(!playing || isBusy()) return;
		int dir = player.getDirection();
		int x = playerX + DX[dir];
		int y = playerY + DY[dir];
		TileStack front = visibleStack(x, y);
		if(front == null) return;
		Tile top = front.getTop();
		if(is(top, HEAVY_BOX) || is(top, LIGHT_BOX)){
			// A heavy box moves at most one field. A light box keeps going while the next field is
			// free. With three free fields and then a wall it moves 3 fields and glides for 12
			// frames, while the player waits only 4.
			int fields = 0;
			while((fields == 0 || is(top, LIGHT_BOX))
					&& isFree(x + DX[dir] * (fields + 1), y + DY[dir] * (fields + 1)))
				fields++;
			if(fields > 0){
				int toX = x + DX[dir] * fields;
				int toY = y + DY[dir] * fields;
				carry(front, x, y, grid[toX][toY], toX, toY, 1, fields * STEP_FRAMES);
				moveFrames = STEP_FRAMES;
				// The boxes are counted after the carry, so the box that has just landed on a
				// cross counts.
				if(!exitOpen && getBoxesRemaining() <= 0) openExit();
			}
		}
		else if(is(top, DOOR)){
			for(int i = 0; i < collected.size(); i++){
				AnimatedTile item = (AnimatedTile)collected.elementAt(i);
				if(view.hasItem(item)){
					view.removeItem(item); //uses the key up
					// Opening a door takes the door tile off its stack.
					front.pop();
					return;
				}
			}
		}
		else if(changedStacks.contains(front)){
			SwitchTile switchTile = (SwitchTile)top;
			switchTile.toggle();
			front.recomputeHeights();
			AnimatedTile other = switchTile.getOtherTile();
			if(switchTile.getToggleValue() == SwitchTile.TOGGLE_PLATFORM){
				for(int i = 0; i < blocks.size(); i++){
					Block block = (Block)blocks.elementAt(i);
					// A platform switch starts or stops every block whose tile is the switch's
					// other tile.
					if(block.tile == other) block.running = !block.running;
				}
			}
			else if(switchTile.getToggleValue() == SwitchTile.TOGGLE_VISIBLE){
				TileStack stack = stackOf(other);
				if(hidden.contains(stack)) hidden.removeElement(stack);
				else hidden.addElement(stack);
			}
		}
	}

	/**
	 * One frame: advances play, the gliding tiles, the animations and the message, then draws the
	 * stacks back to front inside the view between the side panels and above the HUD. The view's
	 * translation is left on g.
	 */
	public void draw(Graphics g){
		// Motions, animations and the message keep running while play is stopped.
		if(playing) advance();
		// The loop runs backwards so that removing an element does not skip the next one.
		for(int i = motions.size() - 1; i >= 0; i--){
			Motion motion = (Motion)motions.elementAt(i);
			if(--motion.frames <= 0) motions.removeElementAt(i);
		}
		for(int i = 0; i < animated.size(); i++){
			((AnimatedTile)animated.elementAt(i)).update();
		}
		// The life is lost only once the message shown has run out.
		if(messageFrames > 0) messageFrames--;
		else if(timeUp){
			timeUp = false;
			view.loseLife();
		}

		// The caller has to undo this translation.
		g.translate(PANEL_WIDTH, 0);
		g.clipRect(0, 0, areaWidth, areaHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, areaWidth, areaHeight);
		//the view keeps the player's field at the origin
		int viewX = originX;
		int viewY = originY;
		if(player != null){
			// Field x, y sits at ((x - y) * 12, (x + y) * 6). Player (3, 1) moves the view by -24
			// and -24.
			viewX -= (playerX - playerY) * 12;
			viewY -= (playerX + playerY) * 6;
			Motion motion = motionOf(grid[playerX][playerY]);
			if(motion != null){
				// The gliding shift is taken off too, so the view follows the player smoothly.
				viewX -= motion.shiftX();
				viewY -= motion.shiftY();
			}
		}
		// Fields with x + y = d are drawn in order, so nearer fields cover farther ones. For size
		// 3 and d = 3, x runs from 1 to 2.
		for(int d = 0; d < 2 * size - 1; d++){
			for(int x = Math.max(0, d - size + 1); x <= Math.min(d, size - 1); x++){
				int y = d - x;
				TileStack stack = grid[x][y];
				if(stack == null || hidden.contains(stack)) continue;
				Motion motion = motionOf(stack);
				int screenX = viewX + (x - y) * 12;
				int screenY = viewY + (x + y) * 6;
				if(motion == null) stack.draw(screenX, screenY, g);
				else stack.drawShifted(screenX, screenY, motion.shiftX(), motion.shiftY(),
						motion.rise(), g, motion.count);
			}
		}
		//tiles on the move are drawn again over the stacks they pass
		for(int i = 0; i < motions.size(); i++){
			Motion motion = (Motion)motions.elementAt(i);
			// This redraw stops a gliding tile from being hidden by a field drawn after its stack.
			if(hidden.contains(motion.stack)) continue;
			motion.stack.drawTopLayers(viewX + (motion.x - motion.y) * 12 + motion.shiftX(),
					viewY + (motion.x + motion.y) * 6 + motion.shiftY() - motion.rise(), g, motion.count);
		}
		if(messageFrames > 0 && banner != null){
			int bannerY = areaHeight - banner.getHeight();
			g.drawImage(banner, 0, bannerY, Graphics.LEFT | Graphics.TOP);
			g.setFont(font);
			g.setColor(0xFFFFFF);
			view.drawText(line1, areaWidth / 2, bannerY + 2, Graphics.HCENTER | Graphics.TOP, g);
			view.drawText(line2, areaWidth / 2, bannerY + 2 + font.getHeight(),
					Graphics.HCENTER | Graphics.TOP, g);
		}
	}

	//the player's step, held keys, the blocks and their meeting the player
	private void advance(){
		if(moveFrames > 0 && --moveFrames == 0){
			arrive();
			// arrive may end the level through the view; once play has stopped, nothing else moves
			// this frame.
			if(!playing) return;
		}
		// A held key starts the next step as soon as the last one ends. A tap made while busy is
		// dropped.
		if(moveFrames == 0 && heldKey != 0) startMove(heldKey);
		for(int i = 0; i < blocks.size(); i++){
			stepBlock((Block)blocks.elementAt(i));
		}
		// Enemies are checked only after every block has moved, and at most one life is lost per
		// frame.
		for(int i = 0; i < blocks.size(); i++){
			Block block = (Block)blocks.elementAt(i);
			if(block.behaviour == ENEMY && block.covers(playerX, playerY)){
				view.loseLife();
				return;
			}
		}
	}

	private void press(int key, boolean held){
		heldKey = held ? key : 0;
		if(!isBusy()) startMove(key);
	}

	/**
	 * Normal control: UP and DOWN walk forward and back, LEFT and RIGHT turn. Prof control: each
	 * key turns the player to its direction and walks there.
	 */
	private void startMove(int key){
		if(!playing) return;
		int facing = player.getDirection();
		if(!normalMode){
			player.setDirection(key);
			// If the way is blocked, a real turn still takes STEP_FRAMES. Facing the same way
			// costs nothing, so a held key tries again every frame.
			if(!walk(key) && key != facing) moveFrames = STEP_FRAMES;
		}
		else if(key == UP) walk(facing);
		else if(key == DOWN) walk(turn(facing, 2));
		else {
			player.setDirection(turn(facing, key == RIGHT ? 1 : 3));
			moveFrames = STEP_FRAMES;
		}
	}

	//steps onto the next field in dir if the player can stand there, taking the item on it
	private boolean walk(int dir){
		int x = playerX + DX[dir];
		int y = playerY + DY[dir];
		TileStack target = visibleStack(x, y);
		// The dir must be 1 to 4.
		if(target == null || !target.getTop().getModel().isWalkable()) return false;
		if(isItem(target.getTop())){
			// The item is taken off before the step, so the player lands on the stack under it.
			AnimatedTile item = (AnimatedTile)target.pop();
			collected.addElement(item);
			view.collect(item);
		}
		// Only one tile moves, so the player must be the top of its stack.
		carry(grid[playerX][playerY], playerX, playerY, target, x, y, 1, STEP_FRAMES);
		playerX = x;
		playerY = y;
		moveFrames = STEP_FRAMES;
		return true;
	}

	//the player on the open exit ends the level
	private void arrive(){
		TileStack stack = grid[playerX][playerY];
		// This holds only when the open exit lies directly under the player.
		if(stack.getSize() > 1 && is(stack.getTiles()[stack.getSize() - 2], EXIT_OPEN))
			view.completeLevel();
	}

	private void openExit(){
		exitOpen = true;
		for(int x = 0; x < size; x++){
			for(int y = 0; y < size; y++){
				TileStack stack = grid[x][y];
				for(int k = 0; stack != null && k < stack.getSize(); k++){
					if(is(stack.getTiles()[k], EXIT)){
						// The exit tile is replaced in place in every stack that holds it.
						stack.getTiles()[k] = new AnimatedTile(
								(AnimatedSprite)SpriteRegistry.getInstance().getSprite(EXIT_OPEN));
						stack.recomputeHeights();
					}
				}
			}
		}
		view.playExitSound();
	}

	//moves a running block one field toward its next path entry, with what stands on it
	private void stepBlock(Block block){
		// The wait counts frames, so a running block moves one field every BLOCK_FRAMES frames.
		if(!block.running || --block.wait > 0) return;
		block.wait = BLOCK_FRAMES;
		int[] entry = block.path[block.index];
		if(block.x == block.startX + entry[0] && block.y == block.startY + entry[1]){
			block.nextEntry();
			entry = block.path[block.index];
		}
		int dx = sign(block.startX + entry[0] - block.x);
		// x is closed first and y after it, so an offset changing both is walked as an L.
		int dy = dx != 0 ? 0 : sign(block.startY + entry[1] - block.y);
		if(dx == 0 && dy == 0) return;
		if(isBusy() && block.covers(playerX, playerY)){
			block.wait = 1; //lets the player's step on or off it end first
			return;
		}
		for(int n = 0; n < block.width * block.height; n++){
			int x = block.x + n % block.width + dx;
			int y = block.y + n / block.width + dy;
			// Fields the block covers now are left by its own move, so they are skipped.
			if(block.covers(x, y)) continue;
			TileStack stack = visibleStack(x, y);
			// The target field must be level with the block's base: height == depth. An enemy may
			// still move onto the player's field.
			if(stack == null || (stack.getSize() != block.depth
					&& !(block.behaviour == ENEMY && x == playerX && y == playerY))) return;
		}
		// Platforms take the player along; enemies do not.
		boolean carriesPlayer = block.behaviour != ENEMY && block.covers(playerX, playerY);
		//the fields in front move first, so that each moves onto a field already left
		for(int n = 0; n < block.width * block.height; n++){
			// For dx > 0 the rightmost column moves first; for dy > 0 the bottom row does.
			int x = block.x + (dx > 0 ? block.width - 1 - n % block.width : n % block.width);
			int y = block.y + (dy > 0 ? block.height - 1 - n / block.width : n / block.width);
			TileStack from = grid[x][y];
			// The block tile and everything standing on it move together.
			carry(from, x, y, grid[x + dx][y + dy], x + dx, y + dy, from.getSize() - block.depth, STEP_FRAMES);
		}
		block.x += dx;
		block.y += dy;
		if(carriesPlayer){
			playerX += dx;
			playerY += dy;
		}
		// A directional block turns to face the way it moves.
		if(block.tile instanceof DirectionalTile){
			for(int dir = 1; dir < DX.length; dir++){
				if(DX[dir] == dx && DY[dir] == dy) ((DirectionalTile)block.tile).setDirection(dir);
			}
		}
	}

	//moves the top tiles of one stack onto another, from where they glide to their place
	private void carry(TileStack from, int fromX, int fromY, TileStack to, int toX, int toY,
			int count, int frames){
		Tile[] tiles = new Tile[count];
		// The tiles are popped from the top down and pushed in order, so the pile keeps its order.
		for(int k = count - 1; k >= 0; k--) tiles[k] = from.pop();
		Motion motion = new Motion();
		motion.stack = to;
		motion.x = toX;
		motion.y = toY;
		motion.count = count;
		// From (2, 1) to (3, 1) this gives startX = -12 and startY = -6, the source field seen
		// from the target.
		motion.startX = (fromX - fromY - toX + toY) * 12;
		motion.startY = (fromX + fromY - toX - toY) * 6;
		// Both heights are taken without the moved tiles: they are already popped and not yet
		// pushed.
		motion.startRise = from.getTotalHeight() - to.getTotalHeight();
		motion.frames = motion.total = frames;
		for(int k = 0; k < count; k++) to.push(tiles[k]);
		motions.addElement(motion);
	}

	private void resetBlock(Block block){
		block.x = block.startX;
		block.y = block.startY;
		block.index = 0;
		block.forward = block.startForward;
		// A switched platform starts stopped; the others start running.
		block.running = block.behaviour != PLATFORM_SWITCHED;
		block.wait = BLOCK_FRAMES;
	}

	//a field a box can be pushed onto: one to stand on, with no item, exit, player or enemy
	private boolean isFree(int x, int y){
		TileStack stack = visibleStack(x, y);
		if(stack == null) return false;
		Tile top = stack.getTop();
		// A DirectionalTile on top is the player or a directional block.
		return top.getModel().isWalkable() && !isItem(top) && !is(top, EXIT)
				&& !is(top, EXIT_OPEN) && !(top instanceof DirectionalTile);
	}

	private TileStack visibleStack(int x, int y){
		if(x < 0 || y < 0 || x >= size || y >= size) return null;
		TileStack stack = grid[x][y];
		// Fields outside the map, empty fields and hidden fields all count as missing.
		if(stack == null || stack.getSize() == 0 || hidden.contains(stack)) return null;
		return stack;
	}

	private Motion motionOf(TileStack stack){
		for(int i = 0; i < motions.size(); i++){
			Motion motion = (Motion)motions.elementAt(i);
			if(motion.stack == stack) return motion;
		}
		return null;
	}

	private TileStack stackOf(Tile tile){
		for(int x = 0; x < size; x++){
			for(int y = 0; y < size; y++){
				if(grid[x][y] != null && depthOf(grid[x][y], tile) >= 0) return grid[x][y];
			}
		}
		return null;
	}

	private int depthOf(TileStack stack, Tile tile){
		for(int k = 0; k < stack.getSize(); k++){
			if(stack.getTiles()[k] == tile) return k;
		}
		return -1;
	}

	private boolean is(Tile tile, int id){
		// This compares the model object itself with the registered sprite.
		return tile != null && tile.getModel() == SpriteRegistry.getInstance().getSprite(id);
	}

	private boolean isItem(Tile tile){
		for(int i = 0; i < ITEMS.length; i++){
			if(is(tile, ITEMS[i])) return true;
		}
		return false;
	}

	private static int turn(int dir, int quarters){
		int index = 0;
		while(CLOCKWISE[index] != dir) index++;
		return CLOCKWISE[(index + quarters) % 4];
	}

	private static int sign(int value){
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}

	private static Vector copy(Vector vector){
		Vector copy = new Vector();
		for(int i = 0; i < vector.size(); i++) copy.addElement(vector.elementAt(i));
		return copy;
	}

	/**
	 * Tiles that moved to a stack and glide there from the field they left.
	 */
	private static class Motion {
		TileStack stack;
		int x, y, count;
		int startX, startY, startRise; //the pixel shift at the start, shrinking to 0
		int frames, total;

		int shiftX(){
			// frames counts down from total to 0, so the shift shrinks linearly. With startX -12,
			// total 4 and frames 2, it is -6.
			return startX * frames / total;
		}

		int shiftY(){
			return startY * frames / total;
		}

		int rise(){
			return startRise * frames / total;
		}
	}

	/**
	 * A platform or an enemy that moves along its path.
	 */
	private static class Block {
		Tile tile;
		int startX, startY, depth, width, height, behaviour;
		int[][] path;
		boolean round, startForward;
		int x, y, index, wait;
		boolean forward, running;

		boolean covers(int fieldX, int fieldY){
			return fieldX >= x && fieldX < x + width && fieldY >= y && fieldY < y + height;
		}

		//at the end of the path a round path starts again, another one turns back
		void nextEntry(){
			int last = path.length - 1;
			if(forward){
				if(index < last) index++;
				else if(round) index = 0;
				else {
					forward = false;
					// Turning back goes to the second-to-last entry so the end is not visited
					// twice. Path length 3 ending at index 2 gives 1. A one-entry path stays at 0.
					index = Math.max(last - 1, 0);
				}
			}
			else {
				if(index > 0) index--;
				else if(round) index = last;
				else {
					forward = true;
					index = Math.min(1, last);
				}
			}
		}
	}
}
