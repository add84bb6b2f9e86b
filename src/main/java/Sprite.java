/*
 * Holds the position, size, padding and state of a drawable game object, plus drawing helpers that
 * use the shared explosion image from Bullet. createChildren scatters frame × 3 small explosion
 * sprites across the object, each with a staggered start frame. On each call, advanceFrames steps
 * them forward and drawChildren paints the visible ones, until all have played three frames and
 * the array is released. drawMeter paints a green and red bar whose size and position depend on
 * type. collidesWith tests whether the padded inner boxes of two sprites overlap.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    /**
     * Explosion sprites made by createChildren; null when none are playing.
     */
    public Sprite[] children;
    public Image image;
    public byte state;
    public byte type;
    /**
     * value is the current amount and maxValue the full amount; setFullValue sets both, and
     * drawMeter scales the bar from them.
     */
    public byte value = -1;
    private byte maxValue;
    /**
     * Current animation cell; createChildren also reads it as a count multiplier.
     */
    public byte frame;
    public int posX;
    public int posY;
    public int width;
    public int height;
    /**
     * Insets removed from the box for collision and, for types 0 and 1, for explosion placement.
     */
    public byte padLeft;
    public byte padTop;
    public byte padRight;
    public byte padBottom;
    public byte anchor = -1;

    public Sprite() {
    }

    public void setPadding(byte l, byte t, byte r, byte b) {
        padLeft = l;
        padTop = t;
        padRight = r;
        padBottom = b;
    }

    public void setState(byte newState) {
        state = newState;
    }

    public int getState() {
        return state;
    }

    public void setFrame(byte f) {
        frame = f;
    }

    public void setFullValue(byte value) {
        this.value = value;
        maxValue = value;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setImage(Image img) {
        image = img;
    }

    /**
     * Makes frame × 3 explosion children at random spots inside this sprite; with frame 2, that is
     * six children.
     */
    public void createChildren() {
        children = new Sprite[frame * 3];
        int tempX = 0;
        int tempY = 0;
        Random ran = new Random();
        for (int i = 0; i < children.length; i++) {
            children[i] = new Sprite();
            // Types 0 and 1 draw offsets from the padded inner area; other types use the full box.
            if (type == 0 || type == 1)
                tempX = ran.nextInt() % (width - padLeft - padRight);
            else
                tempX = ran.nextInt() % (width);
            // The remainder of a negative random int is negative, so it is flipped to a positive
            // offset.
            if (tempX < 0)
                tempX = -tempX;
            // Pulls the explosion back inside the right edge: width 30, explosion width 16 and
            // offset 20 give 20 - (36 - 30) = 14.
            if (tempX + Bullet.explosionWidth > width)
                tempX = tempX - (tempX + Bullet.explosionWidth - width);

            if (type == 0 || type == 1)
                tempY = ran.nextInt() % (height - padTop - padBottom);
            else
                tempY = ran.nextInt() % (height);
            if (tempY < 0)
                tempY = -tempY;
            if (tempY + Bullet.explosionHeight > height)
                tempY = tempY - (tempY + Bullet.explosionHeight - height);

            if (type == 0 || type == 1)
                children[i].setPosition(posX + padLeft + tempX, posY + padTop + tempY);
            else
                children[i].setPosition(posX + tempX, posY + tempY);
            children[i].setSize(Bullet.explosionWidth, Bullet.explosionHeight);
            // Start frames cycle 0, -1, -2, so children appear over three successive advances;
            // negative frames are not drawn.
            children[i].frame = (byte) -(i % 3);
        }
    }

    /**
     * Draws a bar rectWidth pixels wide: the first filled pixels are green and the rest red.
     * Lengths and offsets depend on type.
     */
    public void drawMeter(Graphics g) {
        int prevColor = g.getColor();
        byte rectWidth = 0;
        int rectHeight = 3;
        int meterX = 0;
        int meterY = 0;
        byte filled = 0;
        switch (type) {
            case 0:
            case 1:
                // Types 0 and 1 use 5 pixels per unit, so a maxValue of 4 gives a 20-pixel bar.
                rectWidth = (byte) (maxValue * 5);
                filled = (byte) (value * 5);
                break;
            case 12:
                rectWidth = (byte) (width * 2 - 8);
                // Type 12 fills in proportion: width 40 gives a 72-pixel bar, and a value of 5 out
                // of 10 fills 36 of it.
                filled = (byte) (rectWidth * value / maxValue);
                // Fills under 2 get 2 added, so even an empty bar shows a sliver of green.
                if (filled < 2)
                    filled = (byte) (filled + 2);
                break;
            case 7:
                rectWidth = (byte) (maxValue * 8);
                filled = (byte) (value * 8);
                break;
            case 8:
                rectWidth = (byte) (maxValue * 3);
                filled = (byte) (value * 3);
                break;
            case 9:
            case 11:
                rectWidth = (byte) (maxValue * 3);
                filled = (byte) (value * 3);
                break;
            case 10:
                rectWidth = (byte) (maxValue * 3);
                filled = (byte) (value * 3);
                break;
        }
        switch (type) {
            case 0:
                meterX = posX + 15;
                meterY = posY + 9;
                break;
            case 1:
                meterX = posX + 20;
                meterY = posY;
                break;
            case 12:
                // Type 12 is placed at the viewport corner rather than at the sprite.
                meterX = GameScreen.getInstance().viewport.posX + 5;
                meterY = GameScreen.getInstance().viewport.posY + 5;
                break;
            case 7:
                meterX = posX + 13;
                meterY = posY - 5;
                break;
            case 8:
                // Centres the bar horizontally over the sprite.
                meterX = posX + (width - rectWidth) / 2;
                meterY = posY - 5;
                break;
            case 9:
            case 11:
                meterX = posX + (width - rectWidth) / 2;
                meterY = posY - 3;
                break;
            case 10:
                meterX = posX + (width - rectWidth) / 2 + 1;
                meterY = posY - 7;
                break;
        }
        // A negative value would make filled negative; clamping it to 0 keeps both fill widths in
        // range.
        if (filled < 0)
            filled = 0;
        // The outline sits one pixel above and to the left of the fills. Green covers the first
        // filled pixels, and red starts right after them.
        g.drawRect(meterX - 1, meterY - 1, rectWidth, rectHeight);
        g.setColor(0x00FF00);
        g.fillRect(meterX, meterY, filled - 1, rectHeight - 1);
        g.setColor(0xFF0000);
        g.fillRect(meterX + filled, meterY, rectWidth - filled - 1, rectHeight - 1);
        g.setColor(prevColor);
    }

    public void drawChildren(Graphics g) {
        if (children != null)
            for (int i = 0; i < children.length; i++)
                if (children[i] != null && children[i].frame >= 0) {
                    // Clipping to the child's box and shifting left by frame × width shows one
                    // cell of a horizontal image strip. The translate is undone afterwards.
                    g.setClip(children[i].posX, children[i].posY, children[i].width, children[i].height);
                    g.translate(-(children[i].frame * children[i].width), 0);
                    g.drawImage(Bullet.explosionImage, children[i].posX, children[i].posY, Graphics.TOP | Graphics.LEFT);
                    g.translate(children[i].frame * children[i].width, 0);
                }
    }

    /**
     * Advances every child by one frame and drops those past frame 2. Once every slot is empty, it
     * releases the array so drawChildren stops looking at it.
     */
    public void advanceFrames() {
        byte removed = 0;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    children[i].frame++;
                    if (children[i].frame > 2) {
                        children[i] = null;
                        removed++;
                    }
                } else
                    removed++;
            }

            if (removed == children.length)
                children = null;
        }
    }

    /**
     * True only when the padded boxes overlap on both axes.
     */
    public boolean collidesWith(Sprite s) {
        if (overlaps(posX + padLeft, width - padLeft - padRight, s.posX + s.padLeft, s.width - s.padLeft - s.padRight) &&
                overlaps(posY + padTop, height - padTop - padBottom, s.posY + s.padTop, s.height - s.padTop - s.padBottom))
            return true;
        else
            return false;
    }

    private boolean overlaps(int pos, int sz, int sPos, int sSz) {
        boolean result = false;
        // Overlap holds when the gap between the starts is smaller than the size of the box that
        // starts first. For example, pos 10, size 20 and sPos 25 give 15 < 20, so the result is
        // true. Equal starts use sSz.
        if (Math.max(pos, sPos) - Math.min(pos, sPos) < ((sPos > pos) ? sz : sSz))
            result = true;
        return result;
    }

}
