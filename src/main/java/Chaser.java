/*
 * Moves a chaser that the view follows. Each stepAi call may slow the chaser by one speed unit
 * when it is near a type 8 target or more than 10 px inside the screen edges checked for its
 * heading. It shifts the view scroll sideways when the chaser's centre drifts from the screen
 * centre, then moves the chaser. A move that leaves the level or hits a type 8 target is reversed;
 * otherwise the view scrolls by the full step. Speed and direction change only for the length of a
 * call, while world.level.scrollX and scrollY keep their new values.
 */
import javax.microedition.lcdui.Image;

public class Chaser extends Aircraft {
   /**
    * Set by each stepAi call: false when the chaser was slowed, true otherwise.
    */
   public boolean isClear = false;

   public byte vibrationTimer;

   public Chaser() {
      this.vibrationTimer = 0;
   }

   public Chaser(Image image) {
      super(image);
      this.vibrationTimer = 0;
   }

   // scrolls the view along the current direction and keeps it inside the level
   private void scrollView(int amount) {
      switch(this.direction) {
      case 0:
         world.level.scrollX -= amount;
         break;
      case 1:
         world.level.scrollY -= amount;
         world.level.scrollX -= amount;
         break;
      case 2:
         world.level.scrollY -= amount;
         break;
      case 3:
         world.level.scrollY -= amount;
         world.level.scrollX += amount;
         break;
      case 4:
         world.level.scrollX += amount;
         break;
      case 5:
         world.level.scrollY += amount;
         world.level.scrollX += amount;
         break;
      case 6:
         world.level.scrollY += amount;
         break;
      case 7:
         world.level.scrollY += amount;
         world.level.scrollX -= amount;
      }

      // Both axes are clamped from 0 to level size minus screen size; for example, levelHeight 300
      // with a 160 px screen keeps scrollY within 0 to 140.
      if(world.level.scrollY < 0) {
         world.level.scrollY = 0;
      } else if(world.level.scrollY > world.level.levelHeight - GameScreen.getInstance().height) {
         world.level.scrollY = (short)(world.level.levelHeight - GameScreen.getInstance().height);
      }

      if(world.level.scrollX < 0) {
         world.level.scrollX = 0;
      } else if(world.level.scrollX > world.level.levelWidth - GameScreen.getInstance().width) {
         world.level.scrollX = (short)(world.level.levelWidth - GameScreen.getInstance().width);
      }

   }

   public boolean stepAi() {
      boolean turned = false;
      boolean slowed = false;
      // Step is signed: positive when facing forward, negative when facing backward. scrollView
      // uses it as is.
      int step = this.facingForward?this.speed:-this.speed;
      byte savedDirection = this.direction;
      // The target list is read up to its first -1 or to its end.
      int[] targetIndices = GameScreen.getInstance().targetIndices;
      boolean nearTarget = false;

      // Only a forward-facing chaser checks targets. Any type 8 target whose centre is less than
      // 40 px from the chaser's centre on both axes takes one unit off speed and step, which is
      // given back at the end.
      if(this.facingForward) {
         for(int index = 0; index < targetIndices.length && targetIndices[index] != -1; ++index) {
            if(world.actors[targetIndices[index]] != null && world.actors[targetIndices[index]].type == 8 && Math.abs(this.posX + this.width / 2 - world.actors[targetIndices[index]].posX - world.actors[targetIndices[index]].width / 2) < 40 && Math.abs(this.posY + this.height / 2 - world.actors[targetIndices[index]].posY - world.actors[targetIndices[index]].height / 2) < 40) {
               nearTarget = true;
               break;
            }
         }
      }

      if(nearTarget) {
         --step;
         --this.speed;
      }

      // While heading 2 or 6, the view shifts sideways once the chaser's centre is more than 3 px
      // from the screen centre; on a 128 px screen that means below 61 or above 67. Heading 0 or 4
      // uses speed as the band instead of 3.
      if(this.direction == 6 || this.direction == 2) {
         if(this.posX + this.width / 2 - world.level.scrollX < GameScreen.getInstance().width / 2 - 3) {
            turned = true;
            this.direction = this.facingForward?(byte)0:(byte)4;
         } else if(this.posX + this.width / 2 - world.level.scrollX > GameScreen.getInstance().width / 2 + 3) {
            turned = true;
            this.direction = this.facingForward?(byte)4:(byte)0;
         }
      } else if((this.direction == 0 || this.direction == 4) && this.posY + this.height / 2 - world.level.scrollY < GameScreen.getInstance().height / 2 - this.speed) {
         turned = true;
         this.direction = this.facingForward?(byte)2:(byte)6;
      } else if((this.direction == 0 || this.direction == 4) && this.posY + this.height / 2 - world.level.scrollY > GameScreen.getInstance().height / 2 + this.speed) {
         turned = true;
         this.direction = this.facingForward?(byte)6:(byte)2;
      }

      // scrollView reads this.direction, so the temporary direction must stand during the call
      // and be restored right after. The view scrolls by step minus one toward the facing, e.g. 4
      // gives 3 and -4 gives -3. Step ends unchanged.
      if(turned) {
         turned = false;
         int adjusted = step - (this.facingForward?1:-1);
         this.scrollView(adjusted);
         this.direction = savedDirection;
         step = adjusted + (this.facingForward?1:-1);
      }

      // A straight heading is slowed when the chaser lies more than 10 px inside the screen edge
      // checked for that heading and facing, e.g. heading 6 facing forward with posY minus scrollY
      // above 10. Move then runs with speed one lower while scrollView later still gets the
      // unchanged step, so with speed 4 the chaser goes 3 and the view 4.
      if((this.direction == 2 && !this.facingForward || this.direction == 6 && this.facingForward) && this.posY - world.level.scrollY > 10 || (this.direction == 2 && this.facingForward || this.direction == 6 && !this.facingForward) && this.posY + this.height - world.level.scrollY < GameScreen.getInstance().height - 10 || (this.direction == 0 && !this.facingForward || this.direction == 4 && this.facingForward) && this.posX - world.level.scrollX > 10 || (this.direction == 0 && this.facingForward || this.direction == 4 && !this.facingForward) && this.posX + this.width - world.level.scrollX < GameScreen.getInstance().width - 10) {
         slowed = true;
      }

      // A diagonal heading is slowed when the chaser is inside the margin on both axes. At a side
      // edge the heading and facing run into, it turns to its vertical part (3 or 1 to 2, 5 or 7
      // to 6). At a top or bottom edge it turns to its horizontal part (3 or 5 to 4, 1 or 7 to 0).
      // The other listed cases are slowed.
      if(this.direction % 2 == 1) {
         if(this.posX - world.level.scrollX > 10 && this.posX + this.width - world.level.scrollX < GameScreen.getInstance().width - 10 && this.posY - world.level.scrollY > 10 && this.posY + this.height - world.level.scrollY < GameScreen.getInstance().height - 10) {
            slowed = true;
         } else if(this.posY - world.level.scrollY > 10 && this.posY + this.height - world.level.scrollY < GameScreen.getInstance().height - 10) {
            if(this.posX - world.level.scrollX <= 10 && ((this.direction == 3 || this.direction == 5) && this.facingForward || (this.direction == 1 || this.direction == 7) && !this.facingForward) || this.posX + this.width - world.level.scrollX >= GameScreen.getInstance().width - 10 && ((this.direction == 1 || this.direction == 7) && this.facingForward || (this.direction == 3 || this.direction == 5) && !this.facingForward)) {
               this.direction = (byte)(this.direction != 3 && this.direction != 1?6:2);
               turned = true;
            } else {
               slowed = true;
            }
         } else if(this.posX - world.level.scrollX > 10 && this.posX + this.width - world.level.scrollX < GameScreen.getInstance().width - 10) {
            if(this.posY - world.level.scrollY <= 10 && ((this.direction == 7 || this.direction == 5) && this.facingForward || (this.direction == 1 || this.direction == 3) && !this.facingForward) || this.posY + this.height - world.level.scrollY >= GameScreen.getInstance().height - 10 && ((this.direction == 1 || this.direction == 3) && this.facingForward || (this.direction == 7 || this.direction == 5) && !this.facingForward)) {
               this.direction = (byte)(this.direction != 3 && this.direction != 5?0:4);
               turned = true;
            } else {
               slowed = true;
            }
         } else if(this.posX - world.level.scrollX <= 10 && (this.direction == 5 && !this.facingForward || this.direction == 1 && this.facingForward || this.direction == 3 && !this.facingForward || this.direction == 7 && this.facingForward) || this.posX + this.width - world.level.scrollX >= GameScreen.getInstance().width - 10 && (this.direction == 7 && !this.facingForward || this.direction == 3 && this.facingForward || this.direction == 1 && !this.facingForward || this.direction == 5 && this.facingForward)) {
            slowed = true;
         }

         // The same temporary-direction scroll as above, but the step is cut by 2 facing forward
         // and raised by 1 facing backward: step 4 scrolls 2 and step -4 scrolls -3, and step then
         // returns to its value.
         if(turned) {
            turned = false;
            int adjusted = step - (this.facingForward?2:-1);
            this.scrollView(adjusted);
            this.direction = savedDirection;
            step = adjusted + (this.facingForward?2:-1);
         }
      }

      if(slowed) {
         --this.speed;
         this.isClear = false;
      } else {
         this.isClear = true;
      }

      this.move();
      // A move that leaves the level (isInside gets a -10 margin) or touches a type 8 target is
      // followed by a second move with facingForward inverted, and the view is not scrolled.
      if(!world.level.isInside(this.posX, this.posY, this.width, this.height, -10, -10)) {
         turned = true;
      } else if(world.actors != null) {
         int[] indices = GameScreen.getInstance().targetIndices;
         for(int index = 0; index < indices.length && indices[index] != -1; ++index) {
            if(world.actors[indices[index]] != null && world.actors[indices[index]].type == 8 && this.collidesWith(world.actors[indices[index]])) {
               turned = true;
               break;
            }
         }
      }

      // The second move runs before speed is restored, so it covers the same distance as the
      // first.
      if(turned) {
         this.facingForward = !this.facingForward;
         this.move();
         this.facingForward = !this.facingForward;
      }

      if(slowed) {
         ++this.speed;
      }

      if(!turned) {
         this.scrollView(step);
      }

      if(nearTarget) {
         ++this.speed;
      }

      return true;
   }
}
