import javax.microedition.lcdui.Image;

//    Enemy that chases the player and steps back when it runs
//    into other units or leaves the level.
public class Vehicle extends Aircraft {
	
	public Vehicle(Image image) { super(image); }

	public boolean update() {

		boolean cantmove=false;
		Actor a;
		byte svspd=-1;
		int i=0;
		// These are restored at the end, which every path reaches.
		byte svpl=padLeft, svpt=padTop, svpr=padRight, svpb=padBottom;
		int[] ti;

		// Find new direction to chase
		direction=directionTo(world.player.posX, world.player.posY);

		// Use temporary collision padding while moving
		padLeft=-15;
		padTop=-15;
		padRight=-15;
		padBottom=-15;
		if(!collidesWith(world.player)){
			// Face forward
			if(!facingForward){
				facingForward=true;
			}
			if(!(world.player.facingForward))
				speed--;
			move();
			// If blocked by another unit, step back
			ti=GameScreen.getInstance().targetIndices;
			for(i=0; (i<ti.length) && (ti[i]!=-1); i++){
				a=world.actors[ti[i]];
				if((a != null) && (a.type==8) &&
				   (a!=this) && 
				   collidesWith(a)
				  ){
					cantmove=true;
					break;
				}
			}
			a=null;
			if(cantmove){
				// The flag is flipped only around this move() and then flipped back, so the facing
				// is unchanged afterwards.
				facingForward=!facingForward;
				move();
				facingForward=!facingForward;
			}
			if(!(world.player.facingForward))
				speed++;
		}
		else{
		// Player in the way, back off
			padLeft+=speed;
			padTop+=speed;
			padRight+=speed;
			padBottom+=speed;
			if(collidesWith(world.player)){
				if(!(world.player.facingForward)){
					// Saved only when the player is not facing forward. It is restored below under
					// the same test.
					svspd=(byte)speed;
					// Matches the player's speed, one less unless the player moved unslowed (isClear).
					speed=world.player.speed-
					(world.player.isClear?0:1);
				}
				// Move in reverse
				if(facingForward)
					facingForward=false;
				move();
				// If left the level or blocked by another unit, step back
				if(world.level.isInside(posX, posY, width, height, 
									0, 0)) {
					ti=GameScreen.getInstance().targetIndices;
					for(i=0; (i<ti.length) && (ti[i]!=-1); i++){
						a=world.actors[ti[i]];
						if((a != null) && (a.type==8) &&
						   (a!=this) && 
						   collidesWith(a)
						  ){
							cantmove=true;
							break;
						}
					}
				}
				else
					cantmove=true;
				a=null;
				if(cantmove){
					facingForward=!(facingForward);
					move();
					facingForward=!(facingForward);
				}
				if(!(world.player.facingForward))
					speed=svspd;
			}
		}
		padLeft=svpl;
		padTop=svpt;
		padRight=svpr;
		padBottom=svpb;
		return true;
	}
}
