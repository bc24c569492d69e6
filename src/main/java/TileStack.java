import javax.microedition.lcdui.Graphics;

/**
 * Class that stores the stack of tiles located in one single position in the grid.
 * Role: Needed to virtually create objects in the grid that have depth and
 *  also to be able to draw the stacks in the right order.
 *
 */
public class TileStack {

	/**
	 * Fixed capacity set by startSize; push does not grow the arrays, so pushing past capacity
	 * throws.
	 */
	private Tile[] tiles; //size of this represents our stack size
	/**
	 * Heights are stored as bytes, so a model height above 127 wraps negative.
	 */
	private byte[] heights; // the height of each tile in the stack
	private int totalHeight; //used to draw in the correct perspective
	private int size; //number of tiles currently in the stack

	public TileStack(int startSize){
		tiles = new Tile[startSize];
		heights = new byte[startSize];
		totalHeight = 0;
		size = 0;
	}

	/**
	 * Needed after a tile's model changes height, because push only records the height at
	 * insertion.
	 */
	public void recomputeHeights(){ //computes the stack's height again
		totalHeight = 0;
		for(int i=0; i< size; i++){
			heights[i] = (byte)tiles[i].getModel().getHeight();
			totalHeight += heights[i];
		}
	}

	//draws the stack in x,y, each tile raised by the heights below it
	public void draw(int x, int y, Graphics g){
		// Each tile is lifted by its own height plus all heights below it. Heights 4 and 6 draw
		// the tiles at y-4 and y-10.
		int offset = 0;
		for(int i=0; i< size; i++){
			offset += heights[i]; 
			tiles[i].draw(x, y - offset, g);
		}
	}

	//draws the stack in x,y, with the top few layers shifted
	//stackShift is the pixel shift and topNumber is how many tiles from top are shifted
	public void drawShifted(int x, int y, int stackShiftX, int stackShiftY, 
			int accArrivalTicks, Graphics g, int topNumber){
		int offset = 0;
		for(int i=0; i< size; i++){
			offset += heights[i]; 
			// The last topNumber tiles move by the shift and are also raised by accArrivalTicks.
			if(i>=size - topNumber)
				tiles[i].draw(x+stackShiftX, y - offset + stackShiftY - accArrivalTicks, g);
			else tiles[i].draw(x, y - offset, g);
		}
	}

	//draws only the top few layers
	//topNumber is how many tiles from top are drawn
	public void drawTopLayers(int x, int y, Graphics g, int topNumber){
		int offset = 0;
		for(int i=0; i< size; i++){
			offset += heights[i]; 
			// Lower tiles still add to the offset, so the top tiles keep their usual positions.
			if(i>=size - topNumber)
				tiles[i].draw(x, y - offset, g);
		}
	}

	public int getTotalHeight() {
		return totalHeight;
	}

	/**
	 * Exposes the backing array itself, including the null slots past size.
	 */
	public Tile[] getTiles(){
		return tiles;
	}

	public Tile getTop(){
		if(size>0)
			return tiles[size-1];
		else return null;
	}

	public void push(Tile t){
		tiles[size] = t;
		heights[size] = (byte)t.getModel().getHeight();
		totalHeight += heights[size];
		size++; 
	}

	/**
	 * Returns null on an empty stack, or when the top slot holds null, in which case size is left
	 * unchanged.
	 */
	public Tile pop(){
		if(size - 1 < 0) return null;
		Tile t = null;
		if(tiles[size - 1] != null){
			t = tiles[size-1];
			totalHeight -= heights[size-1];
			tiles[size-1] = null;
			heights[size-1] = 0;
			size--;
		}
		return t;
	}

	public int getSize(){
		return size;
	}
}
