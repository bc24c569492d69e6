/**
 * Singleton registry of sprite models, indexed by id.
 */
public class SpriteRegistry { 
	private static SpriteRegistry instance = null;
	private ObjectList sprites = new ObjectList();

	private SpriteRegistry(){
		// Exists only to defeat instantiation.
	}

	public static SpriteRegistry getInstance(){
		if(instance == null){
			instance = new SpriteRegistry();
		}
		return instance;
	}

	public SpriteModel getSprite(int id){
		// Ids at or past the list size give null, as do slots added as null or emptied by clear.
		if(id >= sprites.size()) return null;
		else return (SpriteModel)sprites.get(id);
	}

	public void add(SpriteModel model){
		sprites.add(model);
	}
	
	public void setSprite(SpriteModel model, int index){
		sprites.set(model, index);
	}

	/**
	 * The list keeps its length, and each slot is set to null after its images are released. Ids
	 * therefore stay aligned with their indexes for later setSprite calls on reload.
	 */
	public void clear(){
		Object[] models = sprites.toArray();
		int length = models.length;
		for(int i = 0; i< length; i++){
			SpriteModel model = ((SpriteModel)models[i]);
			if(model != null){
				model.clearImage();
				sprites.set(null, i);
			}
		}
	}
}
