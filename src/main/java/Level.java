/*
 * Loads the shared sprite and overlay images and the repeating background tile. It parses a binary
 * level resource into the shared world's actor, sprite and road-piece arrays, and turns runs of
 * road pieces into waypoint paths for lane groups of actors. It also draws the background tiled
 * under the current scroll position. The static image arrays are filled before any level is
 * parsed, because loadLevel picks images by index from them. setViewSize must run before
 * loadLevel, since the scroll bounds are derived from the view size while parsing.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Level
{
	
	/**
	 * Shared across instances and indexed by element type code; loadLevel uses slot 7 for type-7
	 * elements, slots 8 and 9 for actors and slot 10 for road pieces.
	 */
	public static Image[] sprites;
	/**
	 * Secondary images handed to actors as alternate images, plus the rotor image for type-8
	 * actors.
	 */
	public static Image[] overlays;
	/**
	 * Single tile repeated by draw; its pixel size becomes tileWidth and tileHeight.
	 */
	public static Image background;
	
	/**
	 * Top-left corner of the view in level pixels; draw only uses its remainder modulo the tile
	 * size.
	 */
	public short scrollX;
	public short scrollY;
	
	public byte tileWidth;
	public byte tileHeight;
	
	/**
	 * View size in pixels, set through setViewSize and read by loadLevel for the scroll limits and
	 * by draw for the tiling area.
	 */
	public int viewWidth;
	public int viewHeight;
	public short levelWidth;
	public short levelHeight;
	
	/**
	 * World shared with GameScreen; loadLevel replaces its actor, sprite, road-piece and lane
	 * arrays.
	 */
	public GameWorld levelData;
	
	/**
	 * Largest scroll offsets, level size minus view size; loadLevel starts the view at scrollY =
	 * maxScrollY and scrollX = 0.
	 */
	public short maxScrollX;
	public short maxScrollY;
	
	
	/**
	 * Collect the type-4 and type-3 sprites from the level file; those two types are kept out of
	 * levelData.sprites.
	 */
	public ExposedVector bullets;
	public ExposedVector pieces;

	/**
	 * Loads the static images only if they are not loaded yet, then reads the background tile from
	 * the resource path. A failed load is swallowed and leaves background and the tile sizes
	 * unset. The world must already exist on the GameScreen instance.
	 */
	public Level(String layer)
	{
		setImagesLoaded(true);
		
		try
		{
			background = Image.createImage(layer);
			tileWidth = (byte) background.getWidth();
			tileHeight = (byte) background.getHeight();
		}		
		catch (Exception e)
		{
		}
		
		levelData = GameScreen.getInstance().getWorld();
	
		bullets = new ExposedVector();
		pieces = new ExposedVector();
	}
	
	/**
	 * Passing true loads the images once, because a non-null sprites array skips reloading.
	 * Passing false releases them. A failing resource prints "error" and leaves the arrays filled
	 * only up to that point.
	 */
	public void setImagesLoaded(boolean loaded)
	{
		if(loaded && sprites == null)
		{
			try
			{
				// Fourteen slots with indices 0 to 10 filled here; loadLevel never asks for an
				// index above 10.
				sprites = new Image[14];
				sprites[0] = Image.createImage("/bak.png");
				sprites[1] = Image.createImage("/hangar.png");
				sprites[2] = Image.createImage("/home.png");
				sprites[3] = Image.createImage("/bigv.png");
				sprites[4] = Image.createImage("/smallv.png");
				sprites[5] = Image.createImage("/more.png");
				sprites[6] = Image.createImage("/palm.png");
				sprites[7] = Image.createImage("/a10.png");
				sprites[8] = Image.createImage("/antiairgun.png");
				sprites[9] = Image.createImage("/alltanks.png");
				sprites[10] = Image.createImage("/road1.png");
		
				overlays = new Image[6];
				overlays[0] = Image.createImage("/allshadows1.png");
				overlays[1] = Image.createImage("/antiairguns.png");
				overlays[2] = Image.createImage("/a10ten.png");
				overlays[3] = Image.createImage("/propeller.png");
				overlays[4] = Image.createImage("/numbers.png");
				overlays[5] = Image.createImage("/arrows.png");			
			}
			catch (Exception e)
			{
				System.out.println("error");
			}
		}
		else if(!loaded && sprites != null)
		{
			// Clears the references so the images can be reclaimed, then drops the arrays so a
			// later setImagesLoaded(true) loads them again.
			for(int i = 0; i < 14; ++i )
				sprites[i] = null;
			sprites = null;
			
			for(int i = 0; i < 5; ++i )
				overlays[i] = null;
			overlays = null;
		}
	}
		
	/**
	 * Must be called before loadLevel, which computes maxScrollX and maxScrollY from these values.
	 */
	public void setViewSize(short width, short height)
	{
		viewWidth = width;
		viewHeight = height;
	}
	
	/**
	 * Reverses the two bytes of a 16-bit value, because the level file stores them low byte first
	 * while DataInputStream reads high byte first. Example: bytes 0x34, 0x12 arrive as 0x3412;
	 * (0x3412 >> 8) & 0xFF gives 0x34, (short)(0x3412 << 8) gives 0x1200, and OR-ing them gives
	 * 0x1234. The short cast drops the upper bits of the shifted part.
	 */
	private short swapBytes(short value)
	{
		int temp1 = 0, temp2 = 0;
		temp1 = value;
		temp2 = (temp1 >> 8) & 0xFF;
		temp2 |= ((short) (temp1  << 8));
		return ((short) temp2);
	}
	
	
	/**
	 * Reads the header (width, height, then six counts), then one record per placed element, then
	 * the road block and the text pages. The order of reads must match the file exactly, since
	 * several records carry optional extra bytes. Any exception stops parsing but keeps whatever
	 * was already stored.
	 */
	public void loadLevel ( String levelPath )
	{
		GameScreen screen = GameScreen.getInstance();
		
		DataInputStream dis = new DataInputStream ( getClass ().getResourceAsStream ( levelPath ) );
		
		/** Used for loops **/
		int i = 0, j = 0, k = 0, m=0, n=0;
		
		/***********************************************************************
		 * Previous element specific data
		 **********************************************************************/
		
		short temp = -1;
		int previousElementWidth = 0;
		int previousElementHeight = 0;
		
		try
		{
			/***********************************************************************
			 * Load some basic level settings
			 **********************************************************************/
			
			levelWidth = dis.readShort();	
			levelWidth = swapBytes(levelWidth);	
			levelHeight = dis.readShort();
			levelHeight = swapBytes(levelHeight);	
			
			/***********************************************************************
			 * Remember the scrolling bounds
			 **********************************************************************/
			
			maxScrollX = (short) (levelWidth - viewWidth);
			// The view starts at the bottom-left corner of the level.
			maxScrollY = (short) (levelHeight - viewHeight);
			scrollY = maxScrollY;
			scrollX = 0;
			
			/***********************************************************************
			 * Load actors (keep a sepparate actor storage, as the sprites may
			 * have a different amount of data stored
			 **********************************************************************/
			
			// get total number of actors
			int actors = swapBytes(dis.readShort());
			// Actors are stored in file order using spriteCount, which only advances for actor
			// records.
			levelData.actors = new Actor[actors];
			
			// j accumulates the total number of element records the main loop must read.
			j = actors;
			
			// get total number of sprites
			int sprites = swapBytes(dis.readShort());
			levelData.sprites = new Sprite[sprites];
			
			j += sprites;
			
			// two more counts that only add to the total of elements to read
			j += swapBytes(dis.readShort());
			j += swapBytes(dis.readShort());
			
			// get total number of road pieces
			int roadPieces = swapBytes(dis.readShort());
			levelData.roadPieces = new ClippedSprite[roadPieces];
			
			j += roadPieces;
			
			// get total number of independent groups
			int groups = swapBytes(dis.readShort());
			
			// With zero groups, lanes stays null and every lane byte read below is ignored.
			if(groups != 0)
				levelData.lanes = new int[groups][];
			
			i = 0;
			int spriteCount = 0;
			int spriteIndex = 0;
			
			// Each record holds a little-endian x and y, then a type byte whose low nibble is the
			// type and whose high nibble is the direction. Types 8 to 11 are actors; everything
			// else becomes a plain sprite.
			for ( i = 0; i < j; ++i )
			{
				byte aux_byte = 0;
				
				// get the initial positions
				int x = dis.readShort();	        
    			int y = dis.readShort();
    			x = swapBytes((short)x);
	        	y = swapBytes((short)y);
	        
	        	aux_byte = dis.readByte();  
	        	
	        	if(((aux_byte & 0x0F) >= 8) && ((aux_byte & 0x0F) <= 11))
	        	{
	        		Actor actor;
	        		// Type 8 becomes a Vehicle on sprites[9], type 10 a Helicopter on sprites[8],
	        		// and types 9 and 11 a Helicopter on sprites[9].
	        		if((aux_byte  & 0x0F) == 8)
	        			actor = new Vehicle(this.sprites[9]);
	        		else if((aux_byte  & 0x0F) == 10)
	        			actor = new Helicopter(this.sprites[8]);
	        		else
	        			actor = new Helicopter(this.sprites[9]);
	        		
	        		levelData.actors[spriteCount] = actor;
	        	
	        		levelData.actors[spriteCount].type = (byte)(aux_byte  & 0x0F);
	        		levelData.actors[spriteCount].setPosition((short) x, (short) y);
	        		levelData.actors[spriteCount].setDirection((byte)(aux_byte >> 4));
	        	
	        		// Only types 9 and 11 carry a lane byte, and 255 means the actor belongs to no
	        		// lane.
	        		if(levelData.actors[spriteCount].type == 11 || levelData.actors[spriteCount].type == 9)
	        		{
	        			short lane = (short) dis.readUnsignedByte();
	        		
		        		if(lane != 255 && levelData.lanes != null)
		        		{
		        			((Helicopter) levelData.actors[spriteCount]).setLane(lane);
		        		
		        			// Each lane list grows by exactly one slot and stores the actor's
		        			// index. Example: a third actor joining lane 0 copies the two existing
		        			// indices into a new array of length 3 and writes its index into slot
		        			// 2.
		        			if(levelData.lanes[lane] == null)
		        				levelData.lanes[lane] = new int[1];
		        			else
		        			{
		        			 	int [] aux = new int[levelData.lanes[lane].length+1];
		        			 	
		        			 	for(m = 0; m < aux.length -1; ++m)
		        			 		aux[m] = levelData.lanes[lane][m];
		        			 	
		        			 	levelData.lanes[lane] = null;
		        			 	levelData.lanes[lane] = aux;
		        			 	
		        			}
		        			levelData.lanes[lane][levelData.lanes[lane].length-1] = spriteCount;	
		        		}
		      
	        		}
	        	
	        		// Every actor record ends with an anchor byte, which comes after the optional
	        		// lane byte.
	        		short xParam = (short) dis.readByte();
	        	
	        	
	        		levelData.actors[spriteCount].anchor = (byte)xParam; 
	        	
	        		if(levelData.actors[spriteCount].type == 10)
	        		{
	        			// Width is one eighth of the image width, with the full image height.
	        			levelData.actors[spriteCount].setSize(this.sprites[8].getWidth()/8, this.sprites[8].getHeight());
	        			levelData.actors[spriteCount].setAltImage(overlays[1]);
	        		}
	        		else
	        		{
	        			levelData.actors[spriteCount].setSize(35,35);
	    	        	levelData.actors[spriteCount].setAltImage(overlays[0]);
	        		}
	        	
	        	
	        		switch(levelData.actors[spriteCount].type)
	        		{
	        			case 8:
	        				levelData.actors[spriteCount].setFullValue((byte)10);
	        				levelData.actors[spriteCount].setFrame((byte) 3);
	        			
	        				((Aircraft)levelData.actors[spriteCount]).setRotorImage(overlays[3]);
	        				
	        				((Aircraft)levelData.actors[spriteCount]).setOffset((byte)3,(byte)3);
	        				
	        				levelData.actors[spriteCount].setOffset((byte) 8);
	        				levelData.actors[spriteCount].setFireDelay(3000);
	        				levelData.actors[spriteCount].setSpeed(2);
	        				break;
	        			case 9: // tank
	        				levelData.actors[spriteCount].setSpeed(1);
	        				levelData.actors[spriteCount].setFullValue((byte)10);
	        				levelData.actors[spriteCount].setFrame((byte) 3);
	        				levelData.actors[spriteCount].setOffset((byte) 4);
	        				levelData.actors[spriteCount].setStripRow((byte)1);
	        				break;
	        			case 10: // anti-air gun
	        				levelData.actors[spriteCount].setFullValue((byte)4);
	        				levelData.actors[spriteCount].setFrame((byte) 1);
	        				levelData.actors[spriteCount].setOffset((byte) 4);
	        				levelData.actors[spriteCount].setFireDelay(5000);
	        				levelData.actors[spriteCount].setState((byte) 4);
	        				break;
	        			case 11:
	        				levelData.actors[spriteCount].setSpeed(1);
	        				levelData.actors[spriteCount].setFullValue((byte)7);
	        				levelData.actors[spriteCount].setFrame((byte) 3);
	        				levelData.actors[spriteCount].setOffset((byte) 4);
	        				levelData.actors[spriteCount].setStripRow((byte)2);
	        				break;
	        		}
	        	
	        		// spriteCount counts actors only; plain sprites use spriteIndex instead.
	        		spriteCount++;
	        	}
	        	else
	        	{
	        		Sprite sprite;
	        		// Any byte whose low three bits are 7 is built as an Actor of type 7 on
	        		// sprites[7], sized to a quarter of the image width.
	        		if((aux_byte  & 0x07) == 7)
	        		{
	        			sprite = new Actor();
	        			sprite.type = 7;
	        			sprite.setSize(this.sprites[7].getWidth()/4, this.sprites[7].getHeight());
	        			((Actor)sprite).setAltImage(overlays[2]);
	        			((Actor)sprite).direction = (byte)(aux_byte >> 4);
	        			((Actor)sprite).setOffset((byte)4);
	        		}
	        		else
	        		{
	        			sprite = new Sprite();
	        			// For other records the whole byte is the type and is used directly as the
	        			// index into the image array.
	        			sprite.type = (byte) aux_byte;
	        			sprite.setSize(this.sprites[aux_byte].getWidth(), this.sprites[aux_byte].getHeight());
	        		}
	        	
	        		sprite.setImage(this.sprites[(aux_byte  & 0x07) == 7 ? 7 : aux_byte]);
	        		sprite.setPosition((short) x, (short) y);        	
	        	
	        		// Only types 0, 1, 2 and records matching the type-7 test carry an anchor
	        		// byte; the other types have no extra byte in the file.
	        		if((aux_byte == 1) ||(aux_byte == 2) || (aux_byte == 0) || ((aux_byte & 0x0F) == 7))
	        		{
	        			temp = (short) dis.readByte();	
	        			sprite.anchor = (byte)temp; 
	        		}
	        	
	        		switch(sprite.type)
	        		{
	        			case 7:
	        				sprite.setPadding((byte)4, (byte)4, (byte)4, (byte)4);
	        				sprite.setFullValue((byte) 1);
	        				sprite.setFrame((byte) 2);
	        				break;
	        			case 6:
	        			case 2: // small houses
	        				// whole house
	        				sprite.setFullValue((byte) 1);
	        				sprite.setFrame((byte)(aux_byte == 2 ? 2 : 1));
	        				if(aux_byte == 6)
	        					sprite.setPadding((byte) 5, (byte) 2, (byte) 5, (byte) 5);
	        				else
	        					sprite.setPadding((byte) 8, (byte) 3, (byte) 5, (byte) 10);
	        				break;
	        			case 5:
	        				sprite.setPadding((byte) 4, (byte) 6, (byte) 9, (byte) 12);
	        				break;	        				
	        			case 0:
	        			case 1:
	        				sprite.setFullValue((byte) 2);
	        				sprite.setFrame((byte) 4);
	        				if(aux_byte == 1)
	        					sprite.setPadding((byte) 9, (byte) 10, (byte) 20, (byte) 9);
	        				else
	        					sprite.setPadding((byte) 7, (byte) 20, (byte) 19, (byte) 7);
	        				break;
	        			case 3:
	        				sprite.setPadding((byte) 4, (byte) 4, (byte) 2, (byte) 2);
	        				// Type 3 goes to pieces and type 4 to bullets, and the check below
	        				// keeps both out of levelData.sprites.
	        				pieces.addElement(sprite);
	        				break;
	        			case 4:
	        				sprite.setPadding((byte) 3, (byte) 3, (byte) 3, (byte) 3);
	        				bullets.addElement(sprite);
	        			default:
	        				break;
	        		}
		        
	        		if(sprite.type != 4 && sprite.type != 3)
	        		{
	        			// levelData.sprites is sized from the header's sprite count, filled
	        			// through its own index.
	        			levelData.sprites[spriteIndex] = sprite;
	        			spriteIndex++;
	        		}
	        	
	        		sprite = null;
	        	}
			}
	        
	        // The road block starts with a little-endian start x and y. Each piece is then one
	        // byte whose high nibble selects a shape from 0 to 5; the value 255 closes the current
	        // group and is followed by a new start x, y and the next piece byte.
	        if(roadPieces!=0)
	        {        
		        j = 0;
		        spriteCount = 0;
		        n = 0;
		        
		        int xParam = dis.readShort();	        
	    		int yParam = dis.readShort();	        
	    		xParam = swapBytes((short) xParam);
		        yParam = swapBytes((short) yParam);        
		       	        
		        for ( i=0; i < roadPieces; ++i )
		    	{
		        	short shortParam;        	
		        	ClippedSprite piece;
        		
		        	shortParam = (short) dis.readUnsignedByte();
        		
		        	if(shortParam == 255)        		
		        	{
		        		// Builds the path for the pieces read since index n; a 255 marker before
		        		// any piece gives a count of 0, which matches no lane.
		        		updateGroup(n, j - n);
	        			// Resetting temp stops the first piece of the new group being shifted
	        			// because of the previous group's last shape.
	        			temp = -1;        		
		        		n = j;
		        		xParam = dis.readShort();	        
		        		yParam = dis.readShort();	
		        		xParam = swapBytes((short)xParam);
		        		yParam = swapBytes((short)yParam);        		
	        		
		        		shortParam = (short) dis.readUnsignedByte();	        		
		        	}
	        		
		        	piece = new ClippedSprite();
        		
		        	piece.type = 13;
		        	piece.setImage(this.sprites[10]);
		        	piece.setShift((byte)(shortParam >> 4));
		        	// updateGroup reads scale as the piece's shape, so it must equal the high
		        	// nibble.
		        	piece.setScale((byte)(shortParam >> 4));
		        	piece.setDirection((byte)(this.sprites[10].getWidth()/6));
		        	
		        	// The shape sets the piece's size, and the previous shape (temp >> 4) can move
		        	// its y. Example: shape 3 after shape 5 adds 38 to y, and shape 5 after shape
		        	// 3 subtracts 13.
		        	switch((shortParam >> 4))
		        	{
		        	case 0:
		        	case 1:	        			
		        		previousElementWidth = 14;
		        		previousElementHeight = 40;
		        		
		        		if(j != 0 &&  (temp >> 4) == 5)
        				{
		        			yParam += 36;
        				}
		        		break;
		        	case 2:	        			
		        		previousElementWidth = 18;
		        		previousElementHeight = 40;
		        		
		        		if(j != 0 &&  (temp >> 4) == 5)
        				{
		        			yParam += 36;
        				}	        			
		        		break;
		        	case 3:
		        		previousElementWidth = 22;	        			
		        		previousElementHeight = 58;

		        		if(j != 0)
		        		{
		        			if((temp >> 4) == 5)       				
        						yParam += 38;
		        			else
		        				yParam += 1;	        					
		        		}
		        			        						        				
		        		piece.setExtraHeight((byte)2);
		        		break;
		        	case 4:	        			
		        		previousElementWidth = 12;
		        		previousElementHeight = 58;
		        		
		        		if(j != 0 &&  (temp >> 4) == 4)
        					yParam += 12;
		        		
		        		piece.setExtraHeight((byte)10);
		        		break;
		        	case 5:
		        		previousElementWidth = 22;
		        		previousElementHeight = 56;
		        		
		        		if((temp >> 4) == 3)
		        			yParam -= 13;				
		        		
		        		piece.setExtraHeight((byte)17);
		        		break;		        		
		        	default:
		        	}
	        		
		        	piece.setPosition((short) xParam, (short) yParam);        		
		        	piece.setSize(previousElementWidth, previousElementHeight);
	        		
		        	// Pieces of a group are laid out left to right. Example: start x 0, shapes 1
		        	// then 2 put the first at x 0 with width 14 and the second at x 14.
		        	xParam += previousElementWidth;
		        	temp = shortParam;
	        		
		        	j++;
	        		
		        	levelData.roadPieces[spriteCount] = piece;
		        	spriteCount++;
		        	piece = null;
		    	}	        
			
		    	// Closes the last group, which has no trailing 255 marker.
		    	updateGroup(n, j - n);
			}
			
			byte number = 0;
			// A count of text pages follows, and each page is a little-endian length and then that
			// many raw bytes; the new pages replace screen.textPages.
			number = (byte) dis.readByte();
			
			if(number != 0)
			{
				if(screen.textPages != null)
					screen.textPages = null;
				
				screen.textPages = new byte[number][];
				
				for (i = 0; i < number; ++i)
				{
					temp = swapBytes(dis.readShort());					
					screen.textPages[i] = new byte[temp];
					
					dis.readFully(screen.textPages[i]);
				}	
			}
			
			dis.close ();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}	
		
		n = -1;
		
		// Sorts each lane's actor indices by posX ascending, then spaces them 38 pixels apart
		// starting from the leftmost. Example: posX 100, 50, 200 sorts to 50, 100, 200 and becomes
		// 50, 88, 126.
		if(levelData.lanes != null)
		{
			for(i = 0; i < levelData.lanes.length; ++i)
				for(j = 0; j < levelData.lanes[i].length; ++j)																															
					for(k = j; k < levelData.lanes[i].length; ++k)
					{
						if(levelData.actors[levelData.lanes[i][j]].posX > levelData.actors[levelData.lanes[i][k]].posX)
						{
							m = levelData.lanes[i][j];
							levelData.lanes[i][j] = levelData.lanes[i][k];
							levelData.lanes[i][k] = m;
						}
					}
		
			
			for(i = 0; i < levelData.lanes.length; ++i)
				for(j = 0; j < levelData.lanes[i].length - 1; ++j)
					levelData.actors[levelData.lanes[i][j+1]].posX = levelData.actors[levelData.lanes[i][j]].posX+35+3;
		}
		
		dis = null;
	}
	
	/**
	 * Finds the first lane whose first actor overlaps any road piece in [start, start + count). It
	 * then gives every actor of that lane the same waypoint path, built from that group's pieces,
	 * and sets onPath and state 5. If no lane matches, nothing changes.
	 */
	private void updateGroup(int start, int count)
	{
		int i = 0, j = 0;
		int min = 0, id = 0;
		boolean found = false;
		
		if(levelData.lanes == null)
			return;		
		
		for(i = 0; i < levelData.lanes.length; ++i)
		{			
			for(j = start; j < count + start; ++j)
			{
				if(levelData.actors[levelData.lanes[i][0]].collidesWith(levelData.roadPieces[j]))
				{
					id = i;
					found = true;
					break;
				}
			}
			
			if(found)
				break;
		}
		
		if(found)
		{
			// The counting pass and the filling pass must use the same condition so that path is
			// sized exactly.
			for(j = start; j < count + start; ++j)
				if(levelData.roadPieces[j].scale == 0 ||  levelData.roadPieces[j].scale == 3 || levelData.roadPieces[j].scale == 5 || levelData.roadPieces[j].scale == 2 || levelData.roadPieces[j].posX < 0 || (levelData.roadPieces[j].posX + levelData.roadPieces[j].width) > levelWidth)
					min++;
			
			int [] path = new int[min];
			min = 0;
			
			for(j = start; j < count + start; ++j)        		
				if(levelData.roadPieces[j].scale == 0 ||  levelData.roadPieces[j].scale == 3 || levelData.roadPieces[j].scale == 5 || levelData.roadPieces[j].scale == 2 || levelData.roadPieces[j].posX < 0 || (levelData.roadPieces[j].posX + levelData.roadPieces[j].width) > levelWidth)
				{
					int xParam = levelData.roadPieces[j].posX;        			
					int yParam = levelData.roadPieces[j].posY;
					
	    			// A piece crossing the left edge is handled as shape 0 and one reaching the
	    			// right edge as shape 2, so its waypoint x clamps to 0 or to levelWidth.
	    			if(xParam < 0)
	    				i = 0;
	    			else if((xParam + levelData.roadPieces[j].width) >= levelWidth)
	    				i = 2;
	    			else
	    				i = levelData.roadPieces[j].scale;
	    			
	    			switch(i)
		        	{
		        		case 0:        				
		        			xParam = (xParam < 0 ? 0 : (xParam + 9));
		        			yParam += 10;
		        			break;
		        		case 2:
		        			xParam = (xParam + levelData.roadPieces[j].width) >= levelWidth ? levelWidth : (xParam + 10);
		        			yParam += 10;
		        			break;
		        		case 3:
		        			xParam += 14;
		        			yParam += 9;
		        			break;
		        		case 5:
		        			xParam += 8;
		        			yParam += 46;
		        			break;	               				
		        	}
	    			
					// Packs x into the upper 16 bits and y into the lower. Example: x 30, y 100
					// gives 30 * 65536 + 100 = 1966180.
					path[min] = (xParam << 16);
					path[min] |= yParam;
					
					min++;
				}
			
			for(i = 0; i < levelData.lanes[id].length; ++i)
			{
				((Helicopter) levelData.actors[levelData.lanes[id][i]]).setPath(path);
				levelData.actors[levelData.lanes[id][i]].onPath = true;
				levelData.actors[levelData.lanes[id][i]].state = 5;
			}
			
			path = null;
		}
		
	}
	
	/**
	 * Covers the view with copies of the background tile, starting at the tile phase given by
	 * scrollX and scrollY. The first partial row and column are clipped to their visible part and
	 * drawn shifted back by the offset. The loop variable is then moved so the next tile starts
	 * flush. Example: tileHeight 32, scrollY 70 gives offsetY 6; the first row is clipped to 26
	 * pixels, y becomes -6, and the next row starts at 26.
	 */
	public void draw(Graphics g)
	{
		boolean clip = false;
		
		int offsetX = 0;
		
		/** Offset to adjust tile rendering  **/
		int offsetY = scrollY % tileHeight;
		
		/** Rendering starting height  **/
		int start = 0;
		
		// If the view is smaller than the tile, the step is the view size, so one tile covers that
		// axis.
		for (int y = start; y < viewHeight; y += (viewHeight > tileHeight ? tileHeight : viewHeight))
		{
			// offsetX is recomputed for every row because the inner loop zeroes it after the first
			// column.
			offsetX = scrollX % tileWidth;
		
			for (int x = 0; x < viewWidth; x += (viewWidth > tileWidth ? tileWidth : viewWidth))
			{
				
				if (viewHeight > tileHeight && (offsetY != 0 || (y + tileHeight) > viewHeight)) 
				{				
					g.setClip(x, y,  g.getClipWidth(), (offsetY != 0 ? tileHeight - offsetY : viewHeight - y));
					clip = true;
				}
				
				if (viewWidth > tileWidth && (offsetX != 0 ||  ((x + tileWidth) > viewWidth)))
				{
					g.setClip(x, y, (offsetX != 0 ? tileWidth - offsetX: viewWidth - x), g.getClipHeight()); 
					clip = true;
				}
				
				if(offsetY != 0)
				{
					g.translate(0, -offsetY);
				} 
				
				if(offsetX != 0)
				{
					g.translate(-offsetX, 0);
				}
				
				g.drawImage(Level.background, x, y, (Graphics.TOP | Graphics.LEFT));
				
				if(offsetY != 0)
				{
					g.translate(0, offsetY);
					// Changing y here also moves the remaining tiles of this row to -offsetY, so
					// the whole first row keeps the same vertical phase.
					y += (tileHeight > viewHeight ? tileHeight - viewHeight : 0);
					y -= offsetY;
					offsetY = 0;
				} 
				
				if(offsetX != 0)
				{
					g.translate(offsetX, 0);
					x += (tileWidth > viewWidth ? tileWidth - viewWidth : 0);
					x -= offsetX;
					offsetX = 0;
				} 
				
				if(clip)
				{
					// Restores the clip to the full view after each clipped tile.
					g.setClip(0, 0, viewWidth, viewHeight);
					clip = false;
				}
			}
		}
	}

	/**
	 * Offsets shrink the rectangle on each side before the level-bounds test. Example: x -5, width
	 * 20, offSetWidth 5 passes the left test because -5 + 5 = 0.
	 */
	public boolean isInside ( int x, int y, int width, int height, int offSetWidth, int offSetHeight)
	{
		if (x + offSetWidth >= 0 && y + offSetHeight >= 0 && x + width - offSetWidth <= levelWidth && y + height - offSetHeight <= levelHeight) 
		{
			return true;    
		}
		else
		{
			return false;  
		}
	}
}
