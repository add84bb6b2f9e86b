/*
 * Keeps all live bullets in one static list shared by every instance. A template Bullet built with
 * the three image paths loads the strips, sets the frame sizes and creates the lists, so it must
 * be constructed before spawn, update or drawAll run; setStepSize then gives it the speed that
 * spawn copies. On each tick, update moves every bullet and resolves hits against the player, lane
 * actors, map entries and the level bounds, and drawAll then paints the result. Friendly bullets
 * are drawn from image strips with a flickering flame and a three-frame explosion; other bullets
 * are filled rectangles that are dropped one tick after a hit.
 */
import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One template instance holds the shared size and speed copied into each spawned bullet.
 * explosionFrame is -1 while flying, then counts explosion frames from 0.
 */
public class Bullet extends Actor {
   public static Image explosionImage;
   public static Image bulletImage;
   public static Image flameImage;
   /**
    * Holds the live bullets; loops read only the first activeCount slots of its backing array.
    */
   public static ExposedVector activeBullets;
   /**
    * Collects the bullets to drop during an update pass, so the live list is not changed while it
    * is being walked.
    */
   public static ExposedVector deadBullets;
   public static int activeCount;
   /**
    * Distance each friendly bullet moves per tick; the same amount is taken from its lifetime and
    * delay.
    */
   private static int stepSize;
   private static int flameWidth;
   private static int flameHeight;
   public static int explosionWidth;
   public static int explosionHeight;
   /**
    * Side 0 bullets can hit lane and map actors and get one extra speed. A side above 0 can hit
    * the player. Side 1, like friendly bullets, can also hit map sprites.
    */
   public byte side;
   private byte explosionFrame;
   private boolean friendly;
   private byte lifetime;
   private boolean animFlip;
   /**
    * Pixel shift into the explosion strip; update sets it to three frame widths when the explosion
    * is over a kind 5 entry.
    */
   private byte frameOffset;
   /**
    * Hit tests run only once this reaches 0 or below; move counts it down by stepSize while it is
    * still 0 or above.
    */
   private byte delay;

   public Bullet() {
      this.explosionFrame = -1;
   }

   public Bullet(String bulletPath, String flamePath, String explosionPath) {
      this.explosionFrame = -1;

      try {
         bulletImage = Image.createImage(bulletPath);
         flameImage = Image.createImage(flamePath);
         explosionImage = Image.createImage(explosionPath);
         // The bullet and flame strips each hold 8 frames, one per direction, and the explosion
         // strip holds 6; a 64 px wide bullet strip, for example, gives 8 px frames.
         this.width = bulletImage.getWidth() / 8;
         this.height = bulletImage.getHeight();
         flameWidth = flameImage.getWidth() / 8;
         flameHeight = flameImage.getHeight();
         explosionWidth = explosionImage.getWidth() / 6;
         explosionHeight = explosionImage.getHeight();
      } catch (Exception e) {
         e.printStackTrace();
         // On a load failure the method returns before the lists are created and before
         // activeCount is reset.
         return;
      }

      activeBullets = new ExposedVector();
      deadBullets = new ExposedVector();
      activeCount = 0;
   }

   public void spawn(int x, int y, byte direction, byte side, boolean friendly, byte lifetime, byte delay) {
      Bullet bullet = new Bullet();
      bullet.setPosition(x, y);
      if(friendly) {
         // Friendly bullets take the template's frame size and 1 px of padding on each side; all
         // other bullets are 2x2.
         bullet.setSize(this.width, this.height);
      } else {
         bullet.setSize(2, 2);
      }

      bullet.setDirection(direction);
      // Side 0 bullets get one more than the template speed, e.g. 5 instead of 4; friendly bullets
      // still step by stepSize in move.
      bullet.setSpeed(side == 0?this.speed + 1:this.speed);
      bullet.side = side;
      bullet.lifetime = lifetime;
      bullet.friendly = friendly;
      bullet.delay = delay;
      if(friendly) {
         bullet.setPadding((byte)1, (byte)1, (byte)1, (byte)1);
      }

      activeBullets.addElement(bullet);
      ++activeCount;
   }

   public void removeBullet(Bullet bullet) {
      activeBullets.removeElement(bullet);
      --activeCount;
   }

   /**
    * Speed is set on this instance, where spawn copies it from, while step goes into the static
    * shared by all friendly bullets.
    */
   public void setStepSize(int speed, int step) {
      super.setSpeed(speed);
      stepSize = step;
   }

   public void drawAll(Graphics graphics) {
      // The colour read here is put back at the end; non-friendly bullets are filled with whatever
      // colour is current.
      int color = graphics.getColor();
      if(activeCount > 0) {
         Object[] elements = activeBullets.getElementData();
         int flameX = 0;
         int flameY = 0;

         for(int index = 0; index < activeCount; ++index) {
            Bullet bullet = (Bullet)elements[index];
            if(bullet.friendly) {
               // Shows explosionFrame, shifted by frameOffset. For example, an offset of 3
               // frames and explosionFrame 1 show frame 4.
               if(bullet.explosionFrame >= 0) {
                  graphics.setClip(bullet.posX, bullet.posY, explosionWidth, explosionHeight);
                  graphics.translate(-(bullet.explosionFrame * explosionWidth + bullet.frameOffset), 0);
                  graphics.drawImage(explosionImage, bullet.posX, bullet.posY, Graphics.TOP | Graphics.LEFT);
                  graphics.translate(bullet.explosionFrame * explosionWidth + bullet.frameOffset, 0);
               } else {
                  // Because animFlip toggles on every call, the flame is drawn only on every other
                  // call and so flickers. It is offset from the bullet by the bullet's width or
                  // height minus 3 or 4 px, on the sides chosen by direction.
                  if(bullet.animFlip) {
                     switch(bullet.direction) {
                     case 0:
                     case 4:
                        flameX = bullet.posX + (bullet.direction == 0?bullet.width - 3:-(bullet.width - 3));
                        flameY = bullet.posY;
                        break;
                     case 1:
                     case 5:
                        flameX = bullet.posX + (bullet.direction == 1?bullet.width - 3:-(bullet.width - 4));
                        flameY = bullet.posY + (bullet.direction == 1?bullet.height - 3:-(bullet.height - 4));
                        break;
                     case 2:
                     case 6:
                        flameX = bullet.posX;
                        flameY = bullet.posY + (bullet.direction == 2?bullet.height - 3:-(bullet.height - 3));
                        break;
                     case 3:
                     case 7:
                        flameX = bullet.posX - (bullet.direction == 3?bullet.width - 4:-(bullet.width - 3));
                        flameY = bullet.posY + (bullet.direction == 3?bullet.height - 4:-(bullet.height - 3));
                     }

                     graphics.setClip(flameX, flameY, flameWidth, flameHeight);
                     // The translate selects the flame frame for the direction, e.g. direction 2
                     // with 6 px frames shifts by 12, and it is undone after drawing.
                     graphics.translate(-(bullet.direction * flameWidth), 0);
                     graphics.drawImage(flameImage, flameX, flameY, Graphics.TOP | Graphics.LEFT);
                     graphics.translate(bullet.direction * flameWidth, 0);
                  }

                  bullet.animFlip = !bullet.animFlip;
                  graphics.setClip(bullet.posX, bullet.posY, bullet.width, bullet.height);
                  graphics.translate(-(bullet.direction * bullet.width), 0);
                  graphics.drawImage(bulletImage, bullet.posX, bullet.posY, Graphics.TOP | Graphics.LEFT);
                  graphics.translate(bullet.direction * bullet.width, 0);
               }

               // Each friendly draw narrows the clip, so it is reset to the visible screen area at
               // the current scroll position before the next bullet.
               graphics.setClip(world.level.scrollX, world.level.scrollY, GameScreen.getInstance().width, GameScreen.getInstance().height);
            } else {
               graphics.fillRect(bullet.posX, bullet.posY, bullet.width, bullet.height);
            }
         }

         elements = null;
      }

      graphics.setColor(color);
   }

   public void move() {
      // Once exploding, a bullet stops moving and only advances its explosion frame.
      if(this.explosionFrame >= 0) {
         ++this.explosionFrame;
      } else if(this.friendly) {
         // Friendly bullets move by stepSize instead of their own speed, which is swapped in for
         // super.move and restored afterwards. With lifetime 20 and stepSize 4, for example,
         // lifetime reaches 0 after five moves and -4 after six.
         int savedSpeed = this.speed;
         this.speed = stepSize;
         super.move();
         this.speed = savedSpeed;
         this.lifetime = (byte)(this.lifetime - stepSize);
         if(this.delay >= 0) {
            this.delay = (byte)(this.delay - stepSize);
         }
      } else {
         super.move();
         this.lifetime = (byte)(this.lifetime - this.speed);
      }

   }

   public void update() {
      byte hitKind = 0;
      GameScreen game = GameScreen.getInstance();
      if(activeCount > 0) {
         Object[] elements = activeBullets.getElementData();

         for(int index = 0; index < activeCount; ++index) {
            Bullet bullet = (Bullet)elements[index];
            // A friendly bullet is dropped once explosionFrame reaches 2, so frames 0, 1 and 2 are
            // each drawn once. A non-friendly bullet is dropped on the tick after its hit, without
            // moving again.
            if(bullet.friendly && bullet.explosionFrame >= 2 || !bullet.friendly && bullet.explosionFrame == 0) {
               deadBullets.addElement(bullet);
            } else {
               bullet.move();
               if(bullet.explosionFrame < 0 && bullet.delay <= 0) {
                  // A non-friendly bullet that has used up its lifetime vanishes without
                  // exploding; a friendly one goes on to the checks below.
                  if(bullet.lifetime <= 0 && !bullet.friendly) {
                     deadBullets.addElement(bullet);
                  } else if(!world.level.isInside(bullet.posX, bullet.posY, bullet.width, bullet.height, bullet.width, bullet.height)) {
                     deadBullets.addElement(bullet);
                  } else if(bullet.lifetime > 0 && bullet.side > 0 && world.player != null && world.player.state < 8 && bullet.collidesWith(world.player)) {
                     // A friendly hit costs 4 value and any other hit costs 1. Setting
                     // explosionFrame to 0 keeps this bullet out of every later hit test.
                     world.player.value -= bullet.friendly?4:1;
                     bullet.explosionFrame = 0;
                     // Vibration starts only when vibrationTimer is 0, which is then set to 2.
                     if(world.player.vibrationTimer == 0) {
                        Vibrator.triggerVibrator(100);
                        world.player.vibrationTimer = 2;
                     }

                     if(world.player.value <= 0) {
                        world.player.state = 8;
                        world.player.createChildren();
                     }
                  } else {
                     // Side 0 bullets hit lane actors anchored to the game's stage or to -1. The
                     // first hit ends both loops.
                     if(world.lanes != null) {
                        for(int row = 0; row < world.lanes.length; ++row) {
                           for(int column = 0; column < world.lanes[row].length; ++column) {
                              if(world.actors[world.lanes[row][column]] != null && (world.actors[world.lanes[row][column]].anchor == GameScreen.getInstance().stage || world.actors[world.lanes[row][column]].anchor == -1) && bullet.lifetime > 0 && bullet.side == 0 && world.actors[world.lanes[row][column]].state < 8 && bullet.collidesWith(world.actors[world.lanes[row][column]])) {
                                 world.actors[world.lanes[row][column]].value -= bullet.friendly?4:1;
                                 bullet.explosionFrame = 0;
                                 if(world.actors[world.lanes[row][column]].value <= 0) {
                                    world.actors[world.lanes[row][column]].state = 8;
                                    world.actors[world.lanes[row][column]].createChildren();
                                 }
                                 break;
                              }
                           }

                           if(bullet.explosionFrame == 0) {
                              break;
                           }
                        }
                     }

                     // Map entries are searched only when no lane actor was hit.
                     if(bullet.explosionFrame < 0) {
                        Object[] entries = world.map.getElementData();
                        hitKind = 0;
                        int size = world.map.size();

                        for(int entry = 0; entry < size; ++entry) {
                           Integer packed = (Integer)entries[entry];
                           // low 16 bits hold the slot index, bits 16-19 the entry kind
                           short slot = (short)(packed.intValue() & 0xffff);
                           byte kind = (byte)(packed.intValue() >> 16 & 0xf);
                           // Kinds 3, 4 and 5 matter only for a friendly bullet at the end of its
                           // range, and they only set hitKind: 2 for a kind 5 sprite, 1 for a
                           // level bullet or piece. For example, packed 0x5000C gives slot 12 and
                           // kind 5.
                           if(bullet.lifetime <= 0 && bullet.friendly && (kind == 3 || kind == 4 || kind == 5)) {
                              Sprite obstacle;
                              if(kind == 5) {
                                 obstacle = world.sprites[slot];
                              } else {
                                 obstacle = (Sprite)(kind == 4?world.level.bullets.elementAt(slot):world.level.pieces.elementAt(slot));
                              }

                              if(bullet.collidesWith(obstacle)) {
                                 hitKind = (byte)(kind == 5?2:1);
                                 break;
                              }
                           } else if(bullet.lifetime > 0 && bullet.side == 0 && kind >= 8 && kind <= 11 && world.actors[slot] != null) {
                              if(world.actors[slot].state < 8 && bullet.collidesWith(world.actors[slot])) {
                                 world.actors[slot].value -= bullet.friendly?4:1;
                                 bullet.explosionFrame = 0;
                                 if(world.actors[slot].value <= 0) {
                                    world.actors[slot].state = 8;
                                    world.actors[slot].createChildren();
                                 }
                                 break;
                              }
                           } else if(bullet.lifetime > 0 && (bullet.friendly || bullet.side == 1) && kind >= 0 && kind <= 7 && kind != 5 && kind != 4 && kind != 3 && world.sprites[slot] != null && world.sprites[slot].state < 8 && bullet.collidesWith(world.sprites[slot])) {
                              bullet.explosionFrame = 0;
                              world.sprites[slot].value -= bullet.friendly?4:1;
                              if(world.sprites[slot].value <= 0) {
                                 world.sprites[slot].state = 8;
                                 world.sprites[slot].createChildren();
                              }
                              break;
                           }
                        }

                        entries = null;
                     }

                     // A friendly bullet whose lifetime has fallen below 0 explodes where it is.
                     // Over a kind 5 entry the later strip frames are used: with the 3-frame
                     // offset, frames 3 to 5 show. Over nothing it spawns debris, and over kind 3
                     // or 4 it shows the plain explosion.
                     if(bullet.lifetime < 0) {
                        bullet.explosionFrame = 0;
                        if(hitKind == 2) {
                           bullet.frameOffset = (byte)(explosionWidth * 3);
                        } else if(hitKind == 0) {
                           game.spawnDebris(false, true, bullet.posX, bullet.posY);
                        }
                     }

                     // The crash sound thread is started only while game.musicPlayer is null.
                     if(bullet.explosionFrame == 0 && bullet.friendly && game.musicPlayer == null) {
                        (new SoundPlayer(false)).start();
                     }
                  }
               }
            }
         }

         // Removal waits until the pass is over so that indexes and activeCount stay fixed while
         // bullets are walked; the list is emptied from its last entry backwards.
         elements = deadBullets.getElementData();

         for(int index = deadBullets.size() - 1; index >= 0; --index) {
            Bullet dead = (Bullet)elements[index];
            deadBullets.removeElement(dead);
            this.removeBullet(dead);
         }

         elements = null;
      }

   }
}
