import javax.microedition.lcdui.Graphics;

/**
 * Draws one frame of a horizontal strip, located at x offset shift times direction.
 */
public class ClippedSprite extends Sprite {
   public byte extraHeight;
   public byte shift;
   public byte direction;
   public byte scale;

   public void setScale(byte scale) {
      this.scale = scale;
   }

   public void setShift(byte shift) {
      this.shift = shift;
   }

   public void setExtraHeight(byte extraHeight) {
      this.extraHeight = extraHeight;
   }

   public void setDirection(byte direction) {
      this.direction = direction;
   }

   public void draw(Graphics graphics) {
      // The clip adds extraHeight rows below the box. The translate picks the frame, e.g. shift 16
      // and direction 3 give offset 48, and it is undone after drawing.
      graphics.setClip(this.posX, this.posY, this.width, this.height + this.extraHeight);
      graphics.translate(-this.shift * this.direction, 0);
      graphics.drawImage(this.image, this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
      graphics.translate(this.shift * this.direction, 0);
   }
}
