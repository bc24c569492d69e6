import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class LevelLoader {

	private Image sheet;
	private GameCanvas view;

	//the visible id's for the given level
	protected int[] visibleIds = null;

	protected boolean firstLoad = true;

	private String title = "";

	public LevelLoader(GameCanvas view) {
		this.view = view;

	}

	public String getTitle(){
		return title;
	}

	/**
	 * Reads size bytes found offset bytes into images.dat and decodes them into the sheet. A
	 * failure is only printed, so the sheet keeps its earlier value, which may be null.
	 */
	private void loadSheet(int offset, int size) { //offset in bytes
		try {
			InputStream is  = new Object().getClass().getResourceAsStream("/images.dat");
			DataInputStream dis = new DataInputStream(is);

			byte[] data = new byte[size];
			dis.skipBytes(offset);
			dis.readFully(data);
			sheet = Image.createImage(data, 0, data.length); 

			dis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * levelFile >= 0 first reloads the visible ids, while negative values keep the current ones.
	 * Only visible ids that are not yet registered get images and models. Any error is rethrown as
	 * a generic Exception.
	 */
	public void loadTypeset(int levelFile) throws Exception{
		try {
			//get the visible ids if the level file is provided
			if(levelFile >= 0)
				loadMapInfo(levelFile);

			InputStream is  = new Object().getClass().getResourceAsStream("/game.dat");
			DataInputStream dis = new DataInputStream(is); 

			//clear the sprites registry, if any, before adding new ones
			SpriteRegistry.getInstance().clear();
			System.gc();
			
			// A signed byte count, so more than 127 sheets would read as negative.
			byte nrSheets = dis.readByte(); //number of image sheets
			int[] sheetSizes = new int[nrSheets];
			for(int i=0; i< nrSheets; i++){
				// Sizes are read as signed shorts, so a sheet of 32768 bytes or more would come
				// out negative.
				sheetSizes[i] = dis.readShort();
			}

			// Image slots are numbered across all sheets in file order; imgIndex is the first slot
			// of the current sheet.
			final Image[] images = new Image[dis.readByte()];

			int offset = 0;
			int imgIndex = 0;
			for (int s = 0; s < nrSheets; s++) {
				loadSheet(offset, sheetSizes[s]);
				offset += sheetSizes[s];

				int length = dis.readByte();
				for (int i = 0; i < length; i++) {
					byte index = dis.readByte();
					short x = dis.readShort();
					short y = dis.readShort();

					//only create image if it is visible
					if(containsId(index)
							&& SpriteRegistry.getInstance().getSprite(index) == null)
						images[imgIndex + i] = view.cropImage(sheet, x, y);
					else images[imgIndex + i] = null; //important!!
				}
				imgIndex += length;

				// Drops the reference so the decoded sheet can be collected before the next one
				// loads.
				sheet = null; //so that when we load a new sheet, this can be cleaned
				System.gc(); 
			}

			//Create the images strip (mainly for animation and so on)
			byte nrStrips = dis.readByte();
			ImageSet[] imageSets = new ImageSet[nrStrips]; 

			for (int k = 0; k < nrStrips; k++) {
				// frameCount counts the whole strip; for directional strips it should be a
				// multiple of 4.
				byte frameCount = dis.readByte();
				byte ticksPerFrame = dis.readByte(); //for animated or directional
				byte type = dis.readByte(); //directional (1) or animated (2)

				Image[] frames = new Image[frameCount];

				int framesPerDirection = frames.length / 4;
				boolean valid = true;
				for (int i = 0; i < frames.length; i++) {
					byte frameIndex;

					// For a directional strip only the first and third quarters are stored in the
					// file. With 8 frames, file entries fill slots 0, 1, 4 and 5, and slots 2, 3,
					// 6 and 7 are copies.
					if(type == 1){ //directional frames: the second and fourth quarters are copies
						if((i>= framesPerDirection && i < framesPerDirection * 2)
								|| (i>= 3*framesPerDirection && i < 4* framesPerDirection))
						{
							//copy the frame from the previous quarter
							if(frames[i - framesPerDirection] != null){
								frames[i] = GameCanvas.copyImage(frames[i - framesPerDirection]);
							}
							else valid = false; 
						}
						else{
							frameIndex = dis.readByte();
							// Frame indexes in the file start at 1, hence the minus one.
							frames[i] = images[frameIndex - 1];
							
							if(frames[i] == null){
								valid = false;
							}
						}
					}
					else { //all frames are read from the file
						frameIndex = dis.readByte();
						frames[i] = images[frameIndex - 1];
						
						if(frames[i] == null){
							valid = false;
						}
					}
				}
				
				// A strip with any missing frame stays null, so a sprite that refers to it gets a
				// null strip.
				if(valid){
					//add strip to list
					if(type == 1)				
						imageSets[k] = new DirectionalImages(frames, ticksPerFrame);
					else if(type == 2){ //for animated images
						imageSets[k] = new ImageStrip(frames, ticksPerFrame);
					}
				}
			}
			
			//Create the registry
			byte nrSprites = dis.readByte();

			// The sprite position j is the registry id. Skipped sprites still take a slot on the
			// first load so later ids keep their positions.
			for (int j = 0; j < nrSprites; j++) {
				byte type = dis.readByte(); //1 directional, 2 animated strip, 3 animated single image
				if(!(containsId(j) //if it is in our registered ids
						&& SpriteRegistry.getInstance().getSprite(j) == null))  
				{
					// The byte counts match the fields read below: 4 common bytes, plus 8 more for
					// animated types, since speed is a short.
					if(type == 2 || type == 3)
						dis.skipBytes(12);
					else dis.skipBytes(4);
					if(firstLoad)
						SpriteRegistry.getInstance().add(null);
				}
				else{ //finish loading the tiles by creating
					// Here the index refers to a strip for types 1 and 2, or to an image slot for
					// type 3.
					int imageIndex = dis.readByte()-1;
					byte height = dis.readByte();
					boolean walkable = toBoolean(dis.readByte());
					boolean visible = toBoolean(dis.readByte()); 

					//needed for animated types
					boolean looping = false;
					boolean reversed = false; 
					boolean stopAtEnd = false;
					boolean hidden = false;
					short speed = 0;
					byte layer = 0; //default layer is zero
					byte triggerFrame = 0; 

					if (type == 2 || type == 3) {
						looping = toBoolean(dis.readByte());
						reversed = toBoolean(dis.readByte()); 
						speed = dis.readShort();
						layer = dis.readByte();
						triggerFrame = dis.readByte(); 
						stopAtEnd = toBoolean(dis.readByte());
						hidden = toBoolean(dis.readByte());
					}

					SpriteModel model = null;
					if (type == 1) { 
						//create a directional sprite model
						model = new DirectionalSprite((DirectionalImages)imageSets[imageIndex],
								height, walkable, visible); 
					}
					else if (type == 2) {
						//create an animated sprite model
						model = new AnimatedSprite((ImageStrip)imageSets[imageIndex], 
								height, walkable, visible, looping, speed, stopAtEnd, reversed, triggerFrame, hidden, layer);
					}
					else if (type == 3) {
						//create an animated sprite model from a single image
						model = new AnimatedSprite(images[imageIndex], 
								height, walkable, visible, looping, speed, stopAtEnd, reversed, triggerFrame, hidden, layer);
					}

					//on reloads the sprite replaces the one at its index
					if(firstLoad)
						SpriteRegistry.getInstance().add(model);
					else SpriteRegistry.getInstance().setSprite(model, j);
				}
			}

			//clear image strips from memory, they are no longer needed
			imageSets = null;

			System.gc();

			dis.close();

			//after loading, the first load flag must be false
			firstLoad = false;
		}
		catch (Exception e) {
			throw new Exception("error while reading the typeset");
		}
	}

	/**
	 * Reuses the map when one is given, resizing it, and otherwise builds a new one. The typeset
	 * must already be loaded so tile ids resolve.
	 */
	public GameMap loadLevel(GameMap map, int levelNum, int canvasWidth, int canvasHeight) throws Exception{
		try{//create map first
			InputStream is  = new Object().getClass().getResourceAsStream("/map_" + levelNum + ".dat");
			DataInputStream dis = new DataInputStream(is);

			byte size = dis.readByte();
			short points = dis.readShort();
			int timeLeft = dis.readInt();
			title = dis.readUTF();
			if(map == null)
				map = new GameMap(size, view, canvasWidth, canvasHeight);
			else map.resize(size);
			System.gc();
			
			map.setPoints(points);
			map.setTimeLeft(timeLeft);

			// For each cell the file gives a count and then tile ids from bottom to top, with up
			// to 5 tiles per stack.
			for(int i=0; i<size; i++){
				for(int j=0; j<size;j++){
					//number of tiles at this position
					byte nrTiles = dis.readByte();
					for(int k=0; k<nrTiles; k++){
						byte tileID = dis.readByte(); //get the model from register
						SpriteModel model = SpriteRegistry.getInstance().getSprite(tileID);

						// An id whose model is missing or of another type gives a null tile, and
						// push would then throw.
						Tile tile = null;
						if(model instanceof AnimatedSprite){ //create the proper tile type
							tile = new AnimatedTile((AnimatedSprite)model);
						}
						else if(model instanceof DirectionalSprite){
							tile = new DirectionalTile((DirectionalSprite)model);
						}
						if(map.getStack(i, j) == null)
							map.setStack(i, j, new TileStack(5));
						map.getStack(i, j).push(tile);
						if(model instanceof AnimatedSprite && ((AnimatedSprite)model).isHidden()){
							map.hideStack(map.getStack(i, j)); //hide the invisible tile
						}
					}
				}
			}
			
			//get the player starting position
			byte startx = dis.readByte(); 
			byte starty = dis.readByte();
			byte startDepth = dis.readByte(); //get the player position in the stack
			// Depth counts from the bottom of the stack, with 0 as the lowest tile.
			Tile tile = getTileAtDepth(map.getStack(startx, starty), startDepth);
			((DirectionalTile)tile).setLocked(true);
			map.setPlayer((DirectionalTile)tile ,startx,starty);
			
			//Populate selected list
			byte length = dis.readByte(); //nr of selected elements
			for(int m = 0; m < length; m++){
				byte i = dis.readByte();
				byte j = dis.readByte();
				byte depth = dis.readByte();
				tile = getTileAtDepth(map.getStack(i, j), depth);
				map.addSelected((AnimatedTile)tile);
			}
			
			//Populate animated list
			length = dis.readByte(); //nr of animated elements
			for(int m = 0; m < length; m++){
				byte i = dis.readByte();
				byte j = dis.readByte();
				byte depth = dis.readByte();
				tile = getTileAtDepth(map.getStack(i, j), depth);
				map.addAnimated((AnimatedTile)tile);
			}
			
			//Set each directional tile in the map to its initial direction
			byte x,y,dir;
			length = dis.readByte();
			for(int i=0; i < length; i++){
				x = dis.readByte();
				y = dis.readByte();
				dir = dis.readByte();
				((DirectionalTile)map.getStack(x, y).getTop()).setDefaultDirection(dir); //set directional tile's default direction
			}

			//replace each switch's tile with a switch tile that references
			//its alternate model and the linked tile
			length = dis.readByte(); 
			for(int i = 0; i < length; i++){
				TileStack stack;
				SwitchTile switchTile;
				Tile baseTile;
				byte switchX = dis.readByte();
				byte switchY = dis.readByte();
				byte switchDepth = dis.readByte();
				stack = map.getStack(switchX, switchY);
				baseTile = getTileAtDepth(stack, switchDepth);

				//these will be the alternate hard-coded tile reference
				byte targetX = dis.readByte();
				byte targetY = dis.readByte();
				byte targetModelID = dis.readByte();
				SpriteModel alternate = SpriteRegistry.getInstance().getSprite(targetModelID);
				AnimatedTile alternateTile = (AnimatedTile)map.getStack(targetX, targetY).getTop();

				//finally, the toggle event id associated with the switch
				byte toggledId = dis.readByte();

				//create the switch tile
				switchTile = new SwitchTile((AnimatedSprite)baseTile.getModel(), 
						(AnimatedSprite)alternate, alternateTile, toggledId);

				//change the top tile in the stack to this one
				stack.pop(); 
				stack.push(switchTile);
				map.addChangedStack(stack); //add stack to changed stacks list
			}
			
			//Create the BLOCK LIST
			length = dis.readByte(); 
			for(int i = 0; i < length; i++){
				//the block on the map
				byte blockX = dis.readByte();
				byte blockY = dis.readByte();
				byte blockDepth = dis.readByte();
				Tile block = getTileAtDepth(map.getStack(blockX, blockY), blockDepth);

				//the width, height and initial movement direction 
				byte width = dis.readByte();
				byte height = dis.readByte(); 
				boolean direction = toBoolean(dis.readByte());
				byte behaviour = dis.readByte();
				byte pathMode = dis.readByte();

				//load the path entries
				byte nrPositions = dis.readByte();
				// Each path entry holds an x, y pair read as signed bytes.
				int[][] path = new int[nrPositions][2];
				for(int j = 0; j < nrPositions; j++){
					path[j][0] = dis.readByte();
					path[j][1] = dis.readByte();
				}

				//now add a block to the map's list
				map.addBlock(blockX, blockY, block
						, width, height, path, behaviour, pathMode, direction);
			}
			
			dis.close();
		} 
		catch(Exception e){
			// The original cause is dropped and only the level number is reported.
			throw new Exception("error while reading the level: " + levelNum);
		}

		return map;
	}
	
	protected void loadMapInfo(int levelID){
		try {
			//read the array of ints
			InputStream is  = new Object().getClass().getResourceAsStream("/map_info_" + levelID + ".dat");
			DataInputStream dis = new DataInputStream(is);
			byte length = dis.readByte();
			visibleIds = new int[length];
			for(int k = 0; k < length; k++){
				visibleIds[k] = dis.readByte();
			}
			dis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Throws if visibleIds was never loaded or set.
	 */
	protected boolean containsId(int id){ //whether the id is among the visible ids
		boolean contains = false;
		for(int i=0; i< visibleIds.length; i++){
			if(id == visibleIds[i]){
				contains = true;
				break;
			}
		}

		return contains;
	}
	
	/**
	 * Sets the ids directly and reloads the typeset without reading a map info file.
	 */
	public void setVisibleIds(int[] userVisibleIds) throws Exception{
		this.visibleIds = userVisibleIds;
		loadTypeset(-2); //continue without loading visible indexes
	}
	
	//returns the tile at the given depth of a stack, leaving the stack as it was
	protected Tile getTileAtDepth(TileStack stack, int depth){
		//pop tiles from the position and save them in a temporary list
		//get the top tile, and then push back the temp list's tiles
		Tile[] arr = new Tile[stack.getSize() - depth - 1];
		for(int m = 0; m < arr.length; m++){
			arr[m] = stack.pop();
		}
		Tile returnTile = stack.getTop();
		for(int m = arr.length; m > 0; m--){
			stack.push(arr[m - 1]);
		}
		
		return returnTile;
	}
	
	/**
	 * Any nonzero byte counts as true.
	 */
	protected boolean toBoolean(int val){
		return val != 0;
	}
}
