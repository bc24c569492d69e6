/**
 * For storing map positions easily. 
 * Role: Helps with storing map positions.
 */
public class GridPosition {
	private int x, y;

	/**
	 * The map argument is not stored.
	 */
	GridPosition(GameMap map, int x, int y){
		this.x = x;
		this.y = y;
	}

	public int getX(){
		return x;
	}

	public int getY(){
		return y;
	}
	
}
