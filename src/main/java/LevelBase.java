/**
 * Holds the state shared by a level: map size, camera offset, score, time left, coins and the
 * paused, won and dirty flags, with getters for subclasses and classes in the same package.
 * Subclasses supply the per-tick update and the completion check. The constructor takes a map but
 * sets no field from it.
 */
public abstract class LevelBase {

	//map stuff
	protected int width, height; 
	protected int cameraX;

	protected int spawned, target, lives, points;

	//player stuff
	protected int score; 
	protected int timeLeft; //game time remaining
	protected int coins;
	protected boolean active = false;
	protected boolean paused = false;
	protected boolean won = false;
	protected boolean dirty = false;
		
	public LevelBase(GameMap map){
		
	}
	
	protected void clearDirty(){
		dirty = false;
	}
	
	protected boolean isDirty(){
		return dirty;
	}
	
	public abstract void update();

	protected int getWidth(){
		return width;
	}

	protected int getHeight(){
		return height;
	}

	protected int getCameraX(){
		return cameraX;
	}

	protected int getScore(){
		return score;
	}
	
	protected int getTimeLeft(){
		return timeLeft;
	}

	protected int getCoins(){
		return coins;
	}
	
	protected boolean isPaused(){
		return paused;
	}
	
	protected boolean isWon(){
		return this.won;
	}

	protected void setPaused(boolean paused){
		this.paused = paused;
	}

	public abstract boolean checkCompletion();

}
