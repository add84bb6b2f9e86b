/*
 * Aircraft extends Actor with a two-frame rotor overlay and a spawner for bullets and rockets.
 * setRotorImage must run before draw, because draw clips to halfWidth and rotorHeight, which come
 * from that image. fireBullet works out a start point from direction, size and position, then
 * passes it to world.spriteCache.spawn. Successive rockets switch sides through flipped. draw
 * paints the body through Actor, places the rotor by turning offsetX and offsetY with direction,
 * and moves rotorFrame on by one each call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//    Aircraft object with an animated rotor, able to fire bullets and rockets.
public class Aircraft extends Actor {
   
	// Rotor image (two frames side by side)
	public Image rotorImage;

	// Current rotor frame (0 or 1)
	public byte rotorFrame;

	// Rotor offsets
	public byte offsetX,offsetY;
	
	/* Rotor frame width and height */
	public byte halfWidth, rotorHeight;

	/* Drawing sprite parts coordinates */
	public int drawX, drawY;
	
	/* Alternates the side rockets are launched from */
	private boolean flipped;

	public void setRotorImage(Image i) {

		rotorImage=i;
		// The image holds two frames side by side, so half its width is one frame; both sizes are
		// cast to byte, so a frame wider or taller than 127 pixels wraps to a wrong value.
		halfWidth=(byte) (rotorImage.getWidth()/2);
		rotorHeight=(byte) rotorImage.getHeight();
	}
	
	public void setPosition(int x, int y) {
		
		super.setPosition(x, y);
		// These are only starting values; draw recomputes drawX and drawY from posX and posY on
		// every call.
		drawX=x;
		drawY=y;
	}

	public void setOffset(byte ox, byte oy) {
		
		offsetX=ox;
		offsetY=oy;
	}

	public Aircraft() {}
	
	public  Aircraft(Image image){ super(image); }

	//    Produce bullet of given type, moving in direction. Calculate 
	//    bullet coordinates and velocity.
	public void fireBullet(byte type, boolean rocket) {
		
		int bpx=0, bpy=0;
		byte bpv=0, bulletSpeed;

		// Only shotsLeft 2 or 3 pushes the bullet start outward by speed*(shotsLeft-1) pixels; for
		// example speed 4 with shotsLeft 3 gives 8. Any other count gives 0.
		if(shotsLeft==2 || shotsLeft==3)
			bpv=(byte)(speed*(shotsLeft-1));

		// Paired cases share geometry: 4 fires right and 0 left, 6 down and 2 up, 5 down-right and
		// 1 up-left, 3 up-right and 7 down-left; any other direction leaves bpx and bpy at 0.
		switch (direction) {
			case 4:
			case 0:
				if(rocket) {
					if(direction == 4)
						bpx=posX+(width/2)+6;
					else
						bpx=posX+(width/2)-6-world.spriteCache.width;
					if(flipped){
						if(direction == 0)
							bpy=posY+height-9;
						else
							bpy=posY+9;
					}
					else{
						if(direction == 0)
							bpy=posY+9;
						else
							bpy=posY+height-9;
					}
						
					// Subtracting half the rocket sprite height centres the rocket on the chosen
					// muzzle point.
					bpy-=world.spriteCache.height/2;
				}
				else {
					// A bullet starts one pixel past the body edge plus bpv; for example posX 10,
					// width 20 and bpv 8 facing 4 give 10+20+1+8 = 39.
					if(direction == 4)
						bpx=posX+width+1+bpv;
					else
						bpx=posX-1-bpv;
					bpy=posY+height/2;
				}
				break;
			case 6:
			case 2:
				if(rocket) {
					if(direction == 6)
						bpy=posY+(height/2)+6;
					else
						bpy=posY+(height/2)-6-world.spriteCache.height;
					if (flipped) {
						if (direction == 2)
							bpx = posX + 9;
						else 
							bpx = posX + width - 9;
					} else {
						if (direction == 2)
							bpx = posX + width - 9;
						else 
							bpx = posX + 9;
					}
					// Subtracting half the rocket sprite width centres the rocket horizontally on
					// the muzzle point.
					bpx-=world.spriteCache.width/2;
				}
				else {
					if(direction == 6)
						bpy=posY+height+1+bpv;
					else
						bpy=posY-1-bpv;
					// Facing 2, the bullet sits one pixel left of the centre column.
					bpx=posX+(width/2)-((direction==6)?0:1);
				}
				break;
			case 5:
			case 1:
				if(rocket) {
					if(!flipped){
						if(direction == 1){
							bpx=posX+width/2-1-world.spriteCache.width/2;
							bpy=posY+3-world.spriteCache.height/2;
						}
						else{
							bpx=posX+width/2+1-world.spriteCache.width/2;
							bpy=posY+height-4-world.spriteCache.height/2;
						}
					}
					else{
						if(direction == 1){
							bpx=posX+3-world.spriteCache.width/2;
							bpy=posY+height/2-1-world.spriteCache.height/2;
						}
						else{
							bpx=posX+width-4-world.spriteCache.width/2;
							bpy=posY+height/2-world.spriteCache.height/2;
						}
					}
				}
				else {
					if(direction == 5){
						bpx=posX+width-4+bpv;
						bpy=posY+height-3+bpv;
					}
					else{
						bpx=posX+2-bpv;
						bpy=posY+3-bpv;
					}
				}
				break;
			case 3:
			case 7:
				if(rocket) {
					if(flipped){
						if(direction == 3){
							bpx=posX+width/2-world.spriteCache.width/2;
							bpy=posY+3-world.spriteCache.height/2;
						}
						else{
							bpx=posX+width/2-1-world.spriteCache.width/2;
							bpy=posY+height-4-world.spriteCache.height/2;
						}
					}
					else{
						if(direction == 3){
							bpx=posX+width-2-world.spriteCache.width/2;
							bpy=posY+height/2-1-world.spriteCache.height/2;
						}
						else{
							bpx=posX+3-world.spriteCache.width/2;
							bpy=posY+height/2-world.spriteCache.height/2;
						}
					}
				}
				else {
					if(direction == 3){
						bpx=posX+width-5+bpv;
						bpy=posY+3-bpv;
					}
					else{
						bpx=posX+2-bpv;
						bpy=posY+height-3+bpv;
					}
				}
				break;
		}
		if(rocket){
			bulletSpeed=80;
			// Toggling after each rocket makes the next one start from the opposite side of the
			// body.
			flipped=!flipped;
		}
		else
			bulletSpeed=80;

		// Rockets pass 20 as the last argument and bullets pass 0.
		world.spriteCache.spawn(bpx, bpy, direction, type, rocket, bulletSpeed, rocket?(byte)20:0);
	}
		
	// Draw object, then the current rotor frame at an offset
	// depending on direction
	public void draw(Graphics g) {
		
		super.draw(g);

		// Rotate offsets
		switch (direction) {
			case 2: 
				// The offsets swap axes as the craft turns: facing 2, offsetX is measured down
				// from the top and the rotor is centred across.
				drawX = posX + (width - halfWidth) / 2;
				drawY = posY + offsetX;
				break;
			case 3:
				drawX = posX + width - halfWidth - offsetY;
				drawY = posY + offsetY;
				break;
			case 6:
				drawX = posX + (width - halfWidth) / 2;
				drawY = posY + height - rotorHeight - offsetX;
				break;
			case 1:
				drawX = posX + offsetY;
				drawY = posY + offsetY;
				break;
			case 5:
				drawX = posX + width - halfWidth - offsetY;
				drawY = posY + height - rotorHeight - offsetY;
				break;
			case 7:
				drawX = posX + offsetY;
				drawY = posY + height - rotorHeight - offsetY;
				break;
			case 4:
				drawX = posX + width - halfWidth - offsetX;
				drawY = posY + (height - rotorHeight) / 2;
				break;
			case 0:
				drawX = posX + offsetX;
				drawY = posY + (height - rotorHeight) / 2;
				break;
		}
		
		// Select frame and draw rotor at frame position
		g.setClip(drawX,drawY, halfWidth, rotorHeight);
		// With halfWidth 16 and rotorFrame 1, the image moves 16 pixels left so the second frame
		// lies under the clip; the translate after drawImage undoes this.
		g.translate(-(rotorFrame * halfWidth), 0);
		g.drawImage(rotorImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
		g.translate((rotorFrame * halfWidth), 0);
	
		// The frame flips between 0 and 1 on every draw, which animates the rotor.
		rotorFrame++;
		if (rotorFrame >= 2)
			rotorFrame = 0;
	}
}
