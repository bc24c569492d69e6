/**
 * Tile that switches between an initial and an alternate sprite model.
 * It also keeps a reference to another tile and a toggle value.
 */
public class SwitchTile extends AnimatedTile {
	private AnimatedSprite alternateModel; //we need our alternate sprite model
	private AnimatedSprite initialModel; //and a reference to our initial sprite model
	private AnimatedTile otherTile; 
	private int toggleValue;
	
	public final static int TOGGLE_PLATFORM = 1; //starts or stops the moving platform of the other tile
	public final static int TOGGLE_VISIBLE = 2; //shows or hides the stack of the other tile

	/**
	 * The tile starts on the initial model. otherTile and switchValue are only stored and handed
	 * back by the getters.
	 */
	public SwitchTile(AnimatedSprite initialCompositeModel, AnimatedSprite altCompositeModel, 
			AnimatedTile otherTile, int switchValue) {
		super(initialCompositeModel);
		alternateModel = altCompositeModel;
		initialModel = initialCompositeModel;
		this.otherTile = otherTile;
		this.toggleValue = switchValue; 
	}

	/**
	 * Flips between the two models. If the current model is neither of them, it becomes the
	 * initial model.
	 */
	public void toggle() {
		if (getModel().equals(initialModel)) {
			setCurrentModel(alternateModel);
		} else {
			setCurrentModel(initialModel);
		}
	}
	
	public void reset(){  
		setCurrentModel(initialModel);
	}
	
	//helper methods
	public AnimatedTile getOtherTile(){
		return otherTile;
	}
	
	/**
	 * Returns the toggle value given at construction, TOGGLE_PLATFORM or TOGGLE_VISIBLE.
	 */
	public int getToggleValue(){
		return toggleValue;
	}
	
	//private methods
	private void setCurrentModel(AnimatedSprite model) {
		this.model = model;
	}
}
