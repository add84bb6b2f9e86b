import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//    Main menu class
public class MenuCanvas extends Canvas {

	// Main menu = -1
	// Logo = 0
	// Emails = 1
	// Title = 2
	public byte state=0;

	// Logo (shown at start)
	public Image logo;

	// Menu background
	public Image background;

	// Pointer for menu mode
	public Image pointer;

	// Image for font
	public static Image fontImage;

	// Screen width, height
	private int width, height;

	// Captions and glyphs storages
	private String[] emails;
	private int[][] menuGlyphs;
	private int[][] titleGlyphs;

	// Selected menu index
	private int selectedIndex;

	// Symbol width, row height
	private int charSpacing;
	private int lineSpacing;

	// Pointer image sizes
	private byte pointerWidth;
    
	// Construct menu using images and default menu item captions
	public MenuCanvas() {

		// Load images
		try {
			// If any image fails to load, the constructor returns here. The glyph tables and
			// emails then stay null, and width and height stay 0.
			fontImage = Image.createImage("/font.png");
			pointer = Image.createImage("/pointer.png");
			pointerWidth=(byte)pointer.getWidth();
			logo = Image.createImage("/logo.png");
			background=Image.createImage("/bkimage.png");
		} catch (Exception e) {
			e.getMessage();
			return;
		}

	
		// Fill emails and comments messages
		emails= new String[2];
		emails[0]="contact@mail.example";
		emails[1]="support@mail.example";

		// Each entry lists glyph indices into the font image. The six rows must match cases 0 to 5
		// of selectedIndex in keyPressed.
		menuGlyphs = new int[6][];
		menuGlyphs[0] = new int[]{8,3,16, 0};
		menuGlyphs[1] = new int[]{15,16,14,4,14,11,6,8,18,27};
		menuGlyphs[2] = new int[]{16,5, 10,14, 16, 4, 26};
		menuGlyphs[3] = new int[]{8,13,17,18,16,19,10, 22,8,30};
		menuGlyphs[4] = new int[]{0,2,18,14,16,26};
		menuGlyphs[5] = new int[]{2,26,21,14,4};

		// Fill captions glyphs (title lines)
		titleGlyphs = new int[6][];
		// Row 0 is drawn in the large font and the rest in the small font; see drawTitle.
		titleGlyphs[0] = new int[]{19,15,16, 0,2,11,5,13,8,5, 44};
		titleGlyphs[1] = new int[]{32,43,42, 43,8,13,20,14,16,12, 0,22,8,30};
		titleGlyphs[2] = new int[]{33,43,8, 43,39, 43,42, 43,4,2, 8,6,5,13,8,5};
		titleGlyphs[3] = new int[]{34,43,42, 43,16,0, 10,5,18,26};
		titleGlyphs[4] = new int[]{36,43,42, 43,15,19,11,5,12,5,18};
		titleGlyphs[5] = new int[]{35,43,8, 43, 37,43,42, 43, 15, 14, 2, 14, 16, 14, 18};
		
		// Take screen widht, height
		width = getWidth();
		height = getHeight();

		// Character spacing and line spacing
		charSpacing = 8;
		lineSpacing = 18;
	}
	
	public void releaseImages(){

		// Free background image
		if (background != null) {
			background = null;
		}

		if (logo != null) {
			logo = null;
		}
	}

	// Switch to menu mode (background image) or to logo mode
	public void setSplashMode(boolean flag) {

		// A failed load is ignored and leaves that image null. paint skips a null background.
		try {
			if (flag) {
				state = -1;
				if (logo != null) {
					logo = null;
				}
				if (background == null) {
					background = Image.createImage("/bkimage.png");
				}
			}
			else {
				state = 0;
				if (background != null) {
					background = null;
				}
				if (logo == null) {
					logo = Image.createImage("/logo.png");
				}
			}
		} catch (Exception e) {}
	}

	// Menu Canvas user input handlers.
	public void keyPressed(int keyCode) {
		
		// On the emails or title screen, any key returns to the menu.
		if ((state == 1) || (state == 2))
			state = -1;
		else
			switch (keyCode) {
				case -59:
				case Canvas.KEY_NUM2:
					selectedIndex--;
					// Selection wraps; moving up from 0 selects 5.
					if (selectedIndex < 0) {
						selectedIndex = menuGlyphs.length - 1;
					}
					break;

				case -60:
				case Canvas.KEY_NUM8:
					selectedIndex++;
					if (selectedIndex > (menuGlyphs.length - 1)) {
						selectedIndex = 0;
					}
					break;

				case -1:
					if(state == 0){
						setSplashMode(true);
						state = -1;
					}
					else
						if(state == -1){
							switch(selectedIndex) {
								case 0: 
									releaseImages();
									HelicopterMIDlet.getInstance().showGame();
									state=-1;
									break;
								case 1: 
									// Resuming needs an existing game screen and only proceeds
									// while Level.sprites is null.
									if(HelicopterMIDlet.getInstance().gameScreen!=null){
										Level gl=HelicopterMIDlet.getInstance().gameScreen.world.level;
										if(Level.sprites==null){
											releaseImages();
											HelicopterMIDlet.getInstance().resumeGame();
											state=-1;
										}
									}
									break;
								case 2: HelicopterMIDlet.getInstance().showLevel(-1); break;
								case 3: state=2; break;
								case 4: state=1; break;
								// After releasing the game, the logo screen (state 0) is shown
								// again.
								case 5: HelicopterMIDlet.getInstance().releaseGame();
								        setSplashMode(false); break;
							}
						}
					break;

				case -4:
					// Exit only happens from the logo screen; in other states this key only
					// repaints.
					if (state == 0) {
						HelicopterMIDlet.getInstance().exitGame();
						return;
					}
					break;
			}
		
		repaint();
		// Blocks until paint has run, so the new state is on screen before the handler returns.
		serviceRepaints();
	}

	private void drawTitle(Graphics g){
		
		// Draw title
		drawGlyphs(g, titleGlyphs[0],
			titleGlyphs[0].length, (width - titleGlyphs[0].length * 8) / 2, 
			height / 4 - 5, 0, false);
	    
	    // Draw remaining lines in the small font
		for (int i = 1; i < titleGlyphs.length; i++) {
			drawGlyphs(g, titleGlyphs[i], 
				titleGlyphs[i].length, charSpacing * 2 - 3, 
				height / 3 + i * lineSpacing - 5, 0, true);
		}
	}

	// Draw main menu items and selection pointer
	private void drawMenu(Graphics g) {
		
		for (int i = 0; i < menuGlyphs.length; i++) {
			short ix = (short)((width - menuGlyphs[i].length * 8) / 2);
			drawGlyphs(g, menuGlyphs[i], 
				menuGlyphs[i].length, ix, 
				height / 4 + i * lineSpacing - 5, 0, false);

			// Menu pointer drawing
			if (i == selectedIndex)
				g.drawImage(pointer, ix - pointerWidth * 3 / 2, 
					height / 4 + selectedIndex * lineSpacing - 3, 
					Graphics.TOP | Graphics.LEFT);
		}
	}

	// Draw logo image
	private void drawLogo(Graphics g) {
		
		g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	// Draw contact e-mail addresses
	private void drawEmails(Graphics g) {
		
		Font f = g.getFont();
		int color = g.getColor();
		// The previous colour is restored after drawing so later drawing keeps it.
		g.setColor(0xffffff);
		
		for (int i = 0; i < emails.length; i++) {
			int n = f.stringWidth(emails[i]);
			g.drawString(emails[i], (width - n) / 2, height / 3 + i * lineSpacing, 
							Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(color);
	}

	// Draw a row of glyphs from the font image; yFlag selects
	// the smaller glyphs from the second row of the image
	public void drawGlyphs(Graphics g, int[] glyphs, int count, int x, int y, 
							int charSep, boolean yFlag) {
		// Large glyphs are 8x13 in the top row of the font image; small glyphs are 7x11 starting
		// at y = 13.
		int w = 8, h = 13;
		
		if (yFlag) {
			w = 7;
			h = 11;
		}
		
		for (int i = 0; i < count; i++) {

			// Select rectangle 
			g.setClip(x + i * (w + charSep), y, w, h);

			// Shift the font image so the wanted glyph lies under the clip
			g.translate(-(glyphs[i] * w), (yFlag ? -13 : 0)); 
			
			// Draw font glyphs at clipped rectangles (absolute coordinates) 
			g.drawImage(fontImage, x + i * (w + charSep), y, Graphics.TOP | Graphics.LEFT);
			// Undoing the shift keeps the origin fixed, so each glyph's x is computed from the
			// same base.
			g.translate((glyphs[i] * w), (yFlag ? 13 : 0));
		}

		// Restore clip rectangle
		g.setClip(0, 0, width, height);
	}

	// Base Canvas method for rendering
	public void paint(Graphics g) {

		// Clear screen (black color as default)
		int color = g.getColor();
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		g.setColor(color);
		

		// The background is drawn in every state except the logo screen.
		if((state != 0) && (background != null)){
			// Draw background
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		switch(state){
			case -1: drawMenu(g); break;
			case  0: drawLogo(g); break;
			case  1: drawEmails(g); break;
			case  2: drawTitle(g); break;
		}
	}
}
