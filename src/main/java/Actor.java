import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Represents a parent class of all the characters in the game. */
public class Actor extends Sprite
{
    public Image altImage;
    public boolean facingForward = true;
    public byte direction;
    public int speed;
    public GameWorld world;
    public long lastFireTime;
    public int fireDelay = 1000;
    public byte step;
    public byte stripRow;
    public byte offset;
    public boolean onPath;
    public int targetX, targetY;
    public byte shotsLeft;

    /** Constructs an empty actor. */
    public Actor()
    {
        // GameScreen must already exist and hold its world when any actor is built.
        world = GameScreen.getInstance().getWorld();
    }

    /**
     * Constructs an actor with the specified strip image.
     * @param image  The image to be set.
     */
    public Actor(Image image)
    {
        this.image = image;
        // Only the height comes from the image, as a byte.
        height = (byte)this.image.getHeight();
        world = GameScreen.getInstance().getWorld();
    }

    /**
     * Sets which row of the image to be shown.
     * @param frame  Zero-based index of the row.
     */
    public void setStripRow(byte frame)
    {
        stripRow = frame;
    }

    /** Sets the position offset for the alternate image. */
    public void setOffset(byte num)
    {
        offset = num;
    }

    /**
     * Assigns an image to draw whenever the actor is in a different state.
     * @param altn  The image to draw.
     */
    public void setAltImage(Image altn)
    {
        altImage = altn;
    }

    /**
     * Sets the direction of the actor.
     * @param direction  Direction code.
     */
    public void setDirection(byte direction)
    {
        //this code computes for the padding for any airplane entering the game
        
        if(type >= 8 && type <= 12 && type != 10)
        {
            // Applies only to types 8, 9, 11 and 12. Level flight pads top and bottom, vertical
            // flight pads the sides, and diagonals pad all four sides equally. Types 8 and 12 use
            // the smaller values.
            switch(direction)
            {
                case 0:
                case 4:
                    padLeft = ((type == 8 || type == 12) ? 0 : (byte)5);
                    padTop = ((type == 8 || type == 12) ? (byte)7 : 10);
                    padRight = padLeft;
                    padBottom = padTop;
                break;
                case 1:
                case 3:
                case 5:
                case 7:
                    padLeft = ((type == 8 || type == 12) ? (byte)5 : (byte)6);
                    padTop = padLeft;
                    padRight = padLeft;
                    padBottom = padLeft;
                break;
                case 2:
                case 6:
                    padLeft = ((type == 8 || type == 12)? (byte)7 : (byte)10);
                    padTop = ((type == 8 || type == 12)? (byte)0 : (byte)5);
                    padRight = padLeft;
                    padBottom = padTop;
                break;
            }
        }
        // Stored after the padding so both always describe the same direction.
        this.direction = direction;
    }

    /**
     * Sets the speed of the sprite.
     * @param speed  Pixels per move cycle.
     */
    public void setSpeed(int speed)
    {
        this.speed = speed;
    }

    /**
     * Sets the minimum delay in firing a bullet.
     * @param time  The delay in milliseconds.
     */
    public void setFireDelay(int time)
    {
        fireDelay = time;
    }

    /**
     * Creates a new bullet.
     * @param weaponType  The weapon type.
     * @param enemy  True if the bullet is fired by the enemy.
     */
    public void fireBullet(byte weaponType, boolean enemy)
    {
        
    }

    /**
     * Turns the direction of the sprite.
     * @param counterClockWise  True if the sprite rotates counter clockwise.
     */
    public void turn(boolean counterClockWise)
    {
        byte i = direction;
        // Counterclockwise lowers the code and the result wraps within 0..7. Example: 0 turned
        // counterclockwise gives 7.
        i = (byte)((counterClockWise)? i - 1 : i + 1);
        if(i == 8) i = 0;
        else if(i == -1) i = 7;
        // Goes through setDirection so the padding follows the new heading.
        setDirection(i);
    }

    /**
     * Draws the alternate image of the actor.
     * @param gr  The Graphics object used to draw.
     */
    public void drawAlt(Graphics gr)
    {
        // Clips to one cell. The translation selects the strip column by direction and the row by
        // stripRow, so columns must follow the direction codes. offset shifts the picture right
        // and up.
        gr.setClip(posX + offset, posY - offset, width, height);
        gr.translate(-direction * width, -stripRow * height);
        gr.drawImage(altImage, posX + offset, posY - offset, Graphics.TOP
                | Graphics.LEFT);
        // Undoes the translation; the clip is left as set.
        gr.translate(direction * width, stripRow * height);
    }

    /**
     * Draws the actor on the screen.
     * @param gr  The Graphics object used to draw the sprite.
     */
    public void draw(Graphics gr)
    {
        gr.setClip(posX, posY, width, height);
        gr.translate(-direction * width, -stripRow * height);
        gr.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
        gr.translate(direction * width, stripRow * height);
    }

    /** Updates the position of the actor. */
    public void move()
    {
        // A backward actor moves by the negated speed, which is how callers undo one step.
        int step = (!facingForward) ? -speed : speed;
        switch(direction)
        {
            case 0:
                posX -= step;
            break;
            case 1:
                posX -= step;
                posY -= step;
            break;
            case 2:
                posY -= step;
            break;
            case 3:
                posX += step;
                posY -= step;
            break;
            case 4:
                posX += step;
            break;
            case 5:
                posX += step;
                posY += step;
            break;
            case 6:
                posY += step;
            break;
            case 7:
                posX -= step;
                posY += step;
            break;
        }
    }

    /**
     * Computes the direction code of the sprite targeting the specified target.
     * @param targetX  The x component of the target's position.
     * @param targetY  The y component of the target's position.
	 * @return returns the direction to where the target is.
     */
    public byte directionTo(int targetX, int targetY)
    {
        byte direction = this.direction;
        int slope, rx, ry;
        rx = posX - targetX;
        ry = posY - targetY;
        if(rx != 0)
        {
            // Integer slope in hundredths. 41 and 241 are about tan 22.5° and tan 67.5° times 100,
            // which splits the circle into eight 45° sectors. Example: rx 10, ry 5 gives 50, so
            // the target is up and to the left and the direction is 1.
            slope = ry * 100 / rx;
            if(Math.abs(slope) <= 41)
            {
                direction = (byte)((rx > 0)? 0 : 4);
            }
            else if(Math.abs(slope) > 41 && slope <= 241 && slope > 0)
            {
                direction = (byte)((rx > 0)? 1 : 5);
            }
            else if(Math.abs(slope) > 41 && slope >= -241 && slope < 0)
            {
                direction = (byte)((rx > 0)? 7 : 3);
            }
            else if(slope > 241)
            {
                // Steeper than 241 means mostly vertical. Here rx and ry share a sign, so rx picks
                // up or down.
                direction = (byte)((rx > 0) ? 2 : 6);
            }
            else
            {
                direction = (byte)((rx < 0) ? 2 : 6);
            }
        }
        else
        {
            // Straight up or down. When the target is at the same point, ry is 0 and the result is
            // 6.
            direction = (byte)((ry > 0) ? 2 : 6);
        }
        return direction;
    }
}
