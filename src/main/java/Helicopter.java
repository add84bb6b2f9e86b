/*
 * Steers helicopter sprites in three cases that updateAi picks from type and state. Type 10 only
 * turns to face the player and does not move. Any other type in state 5 with a path flies along
 * navigation points packed as x in the high 16 bits and y in the low 16 bits: it wraps from one
 * end of the path to the other and switches between flat and diagonal headings near the points.
 * Type 9 in state 1 heads for targetX/targetY, steps back and turns when it leaves the level or
 * touches a sprite or actor, and keeps lastDir, stuckTimer, turnFlag and the recorded obstacle
 * across calls until it faces its old heading again. While not turning it fires through the
 * world's bullet cache.
 */
import javax.microedition.lcdui.Image;

/** Represents the helicopter. */
public class Helicopter extends Actor
{
    /**
     * -1 means no turn is in progress and the heading is re-aimed each call; otherwise it is the
     * heading that ends the turn once direction equals it again.
     */
    private byte lastDir = -1;
    /**
     * 0 is idle. 2 or -2 makes one turn(false) or turn(true) and then becomes 1 or -1. Those turn
     * the other way once per call and step forward. Values above 2 turn clockwise and count down.
     */
    private byte stuckTimer = 0;
    /**
     * Picks the first turn side: true gives stuckTimer -2, false gives 2. It flips each time the
     * helicopter leaves the level during a turn.
     */
    private boolean turnFlag = true;
    /**
     * Each point is x << 16 | y. setPath only matches a point when x rises from one point to the
     * next.
     */
    private int[] path;
    private int lane = -1;
    /**
     * Index of the obstacle last touched, in sprites when targetType is 0 or in actors when it is
     * 1; targetType -1 means none.
     */
    private int targetIndex = -1;
    private byte targetType = -1;
    
    /** Constructs an empty helicopter object. */
    public Helicopter()
    {
    }
    
    /**
     * 3 is neutral. In state 5, a value above 3 makes one move a pixel slower and steps down
     * toward 3; below 3 it is a pixel faster and steps up. Example: 5 gives two slower moves, then
     * 3.
     */
    public byte tilt;
    
    /**
     * Constructs a helicopter with the specified strip image.
     * @param image an image containing the frames of the helicopter animation.
     */
    public Helicopter(Image image)
    {
        super(image);
    }
    
    /**
     * Creates a new bullet.
     * @param weaponType  The weapon type.
     * @param enemy  True if the bullet is fired by the enemy.
     */
    public void fireBullet(byte weaponType, boolean enemy)
    {
        // Places the muzzle on the edge the heading faces. Example: direction 0 with type 9 gives
        // x = posX + 5 and y = posY + height / 2.
        int x = 0, y = 0;
        step = 60;
        // Only type 9 insets the muzzle, by 5 pixels.
        byte padding = (byte)(type == 9 ? 5 : 0);
        switch(direction)
        {
            case 4:
            case 0:
                x = (direction == 0? posX + padding : posX + width - padding);
                y = posY + height / 2
                        - ((type == 9) ? 0 : ((direction == 0)? 2 : 0));
            break;
            case 5:
            case 1:
                x = ((direction == 1)
                        ? posX + 2 + padding : posX +
                                width - 8 - padding);
                y = ((direction == 1)
                        ? posY + 3 + padding : posY + height
                                - 8 - padding);
            break;
            case 6:
            case 2:
                x = posX + width / 2 - ((direction == 6)? 1 : 0);
                y = ((direction == 2)? posY + padding : posY + height - padding);
            break;
            case 7:
            case 3:
                x = ((direction == 3)
                        ? posX + width - 8 - padding : posX
                                + 2 + padding);
                y = ((direction == 3)? posY + 3 + padding : posY +
                        height - 3 - padding);
            break;
        }
        // A direction outside 0-7 matches no case and spawns at (0, 0). step is passed to spawn
        // unchanged.
        world.spriteCache.spawn(x, y, direction, weaponType, enemy, step, (byte)0);
    }
    
    /**
     * Assigns a path for the AI helicopter.
     * @param path  The list of navigation points.
     */
    public void setPath(int[] path)
    {
        this.path = path;
        // Finds the first segment whose x range strictly holds posX and sets posY from its start
        // point. Example: points (10, 50) and (80, 60), posX 30 and padTop 7 give posY 50 - 7 + 4
        // = 47. If no segment holds posX, posY is left as it was.
        for(int i = 0; i < this.path.length - 1; i++)
        {
            if(posX > ((this.path[i] >> 16) & 0xFFFF) && posX < ((this.path[i+1] >> 16) & 0xFFFF))
            {
                posY = (this.path[i] & 0xFFFF) - padTop + 4;
                break;
            }
        }
    }
    
    /**
     * Sets the lane of the AI helicopter.
     * @param lane  The lane ID.
     */
    public void setLane(int lane)
    {
        this.lane = lane;
    }
    
    /** Updates the position of the AI helicopter. */
    public boolean updateAi()
    {
        boolean collides = false;
        GameScreen screen = GameScreen.getInstance();
        if(type == 10)
        {
            // Only re-aims; it does not move, and collides stays false.
            direction = directionTo(world.player.posX, world.player.posY);
        }
        else
        {
            if(state == 5 && path != null)
            {
                //check if the plane entering from left to right
                if(posX + width + padLeft < ((path[0] >> 16) & 0xFFFF) && direction < 2)
                {
                    // Headings 0 and 1 decrease posX. Once past the first point's x, the
                    // helicopter reappears just beyond the last point at that point's height.
                    posX = ((path[path.length - 1] >> 16) & 0xFFFF) + width - padLeft;
                    posY = (path[path.length - 1] & 0xFFFF) - padTop + 4;
                }
								//check if the plane entering from right to left
                else if(posX-padRight > ((path[path.length-1] >> 16) & 0xFFFF) && 
                        direction >= 4 && direction < 6)
                {
                    // Mirror of the wrap above for headings 4 and 5, which increase posX. It
                    // reappears just before the first point.
                    posX = ((path[0] >> 16) & 0xFFFF) - width + padRight;
                    posY = (path[0] & 0xFFFF) - padTop + 4;
                }
                else
                {
                    // Starts at 1 and stops before the last index so path[i - 1] and path[i + 1]
                    // exist. Each branch needs a y change between neighbouring points, a matching
                    // heading and the padded edge inside a window a few pixels wide near point i.
                    // The first match ends the loop.
                    for(int i = 1; i < path.length - 1; i++)
                    {
                        //corrects the plane flying towards right to align with the navigation paths
                        if((path[i] & 0xFFFF) < (path[i + 1] & 0xFFFF) && direction == 1 && 
                                posX + padLeft + 11 < ((path[i] >> 16) & 0xFFFF) && 
                                posX + padLeft + 3 > ((path[i - 1] >> 16) & 0xFFFF))
                        {
                            // Heading 1 decreases both x and y. Near a point where the path levels
                            // off, it flattens to 0 and snaps posY to that point's height.
                            direction = 0;
                            posY = (path[i] & 0xFFFF) - padTop + 4;
                            break;
                        }
                        //turns the plan either flying left or right
                        else if((path[i] & 0xFFFF) > (path[i - 1] & 0xFFFF) && direction == 0 && 
                                posX + padLeft + 3 < ((path[i] >> 16) & 0xFFFF) && 
                                posX + padLeft + 11 > ((path[i - 1] >> 16) & 0xFFFF))
                        {
                            // A flat leftward flight starts climbing with heading 1 where y falls
                            // toward the previous point.
                            direction = 1;
                            break;
                        }
                        //corrects the plane going from right to left to align with the navigation paths
                        else if((path[i] & 0xFFFF) < (path[i + 1] & 0xFFFF) && direction == 4 && 
                                posX + width - padRight - 5 > ((path[i] >> 16) & 0xFFFF) && 
                                posX + width - padRight - 14 < ((path[i + 1] >> 16) & 0xFFFF))
                        {
                            // A flat rightward flight starts descending with heading 5 where y
                            // grows toward the next point.
                            direction = 5;
                            break;
                        }
                        //turns the plane either flying left or right
                        else if((path[i] & 0xFFFF) > (path[i - 1] & 0xFFFF) && direction == 5 && 
                                posX + width - padRight - 14 > ((path[i] >> 16) & 0xFFFF) && 
                                posX + width - padRight - 5 < ((path[i + 1] >> 16) & 0xFFFF))
                        {
                            // A descending flight levels off to 4 at a lower point and snaps posY
                            // to its height.
                            direction = 4;
                            posY = (path[i] & 0xFFFF) - padTop + 4;
                            break;
                        }
                    }
                }
                if(tilt != 3)
                {
                    // The tilt adjustment lasts for this one move only and is undone just below.
                    speed += (tilt > 3) ? -1 : 1;
                }
                if(!collides)
                {
                    move();
                }
                else
                {
                    collides = false;
                }
                if(tilt != 3)
                {
                    speed += (tilt > 3) ? 1 : -1;
                    tilt += (tilt > 3) ? -1 : 1; 
                }
            }
            else if(type == 9 && state == 1)
            {
                // While no turn is in progress, the helicopter aims at the target again each call.
                if(lastDir == -1)
                {
                    direction = directionTo(targetX, targetY);
                }
                move(); 
                //check if the helicopter is inside the level
                if(!world.level.isInside(posX, posY, width, height, -5, -5))
                {
                    collides = true;
                    if(lastDir == -1)
                    {
                        // Stores the opposite heading. Example: direction 6 gives 10, which wraps
                        // to 2.
                        lastDir = (byte)(direction + 4);
                        if(lastDir >= 8)
                        {
                            lastDir -= 8;
                        }
                    }
                    else
                    {
                        turnFlag = !turnFlag;
                    }
                    // Above 2, so the side-picking below is skipped and the clockwise countdown
                    // runs instead.
                    stuckTimer = 4;
                }
                else
                {
                    //check if the helicopter collides with any other sprite
                    Object[] elements = world.map.getElementData();
                    short count = (short)world.map.size();
                    short position = 0;
                    byte entry = 0;
                    if(world.lanes != null)
                    {
                        // Lane rows hold indexes into actors. An actor counts only if its anchor
                        // is negative or equals screen.stage. The first hit ends both loops.
                        for(int row = 0; row < world.lanes.length; row++)
                        {
                            for(int col = 0; col < world.lanes[row].length; col++)
                            {
                                if(world.actors[world.lanes[row][col]] != null)
                                {
                                    if((world.actors[world.lanes[row][col]].anchor < 0 || 
                                        world.actors[world.lanes[row][col]].anchor ==
                                            screen.stage) && collidesWith(world.actors[world.lanes[row][col]]))
                                    {
                                        collides = true;
                                        // An actor found through the lanes is recorded as an
                                        // actors index.
                                        targetType = 1;
                                        targetIndex = world.lanes[row][col];
                                        break;
                                    }
                                }
                            }
                            if(collides)
                            {
                                break;
                            }
                        }
                    }
                    if(!collides)
                    {
                        // Each map entry packs an index into the low 16 bits and a kind into bits
                        // 16-19. Kinds 0-7 index sprites, but for 3 and 4, which index the
                        // debris in Level.pieces and Level.bullets and are passed over; kinds 9-11
                        // index actors. Example: 0x000A0003 means actors[3].
                        for(int i = 0; i < count; i++)
                        {
                            Integer integer = (Integer)elements[i];
                            position = (short)(integer.intValue() & 0x0000FFFF);
                            entry = (byte)((integer.intValue() >> 0x10) & 0x0000000F);
                            if((entry >= 0 && entry <= 7 && entry != 3 && entry != 4 && world.sprites[position] != null &&
                                collidesWith(world.sprites[position])) || (entry >= 9 && entry <= 11 && 
                                 world.actors[position] != null && world.actors[position] != this && 
                                 (world.actors[position].anchor < 0 || 
                                    world.actors[position].anchor == screen.stage) &&
                                         collidesWith(world.actors[position])))
                            {
                                collides = true;
                                targetIndex = position;
                                // Kinds 0-7 point into sprites, and kinds 9-11 into actors.
                                if(entry >= 0 && entry <= 7)
                                {
                                    targetType = 0;
                                }
                                else
                                {
                                    targetType = 1;
                                }
                                break;
                            }
                        }
                    }
                }
                if(collides)
                {
                    // Flipping facingForward makes move use -speed, which undoes the step just
                    // taken. It is restored so later moves go forward again.
                    facingForward = !facingForward;
                    move();
                    facingForward = !facingForward;
                    if(lastDir == -1)
                    {
                        // Keeps the leaving-level heading if one is already set. Otherwise the
                        // current heading is the one to come back to.
                        lastDir = direction;
                    }
                    if(stuckTimer <= 2) //pick the side to turn to
                    {
                        if(!turnFlag)
                        {
                            stuckTimer = 2;
                        }
                        else
                        {
                            stuckTimer = -2;
                        }
                    }
                }
                // Runs while a timer is set or the heading still differs from the one to come back
                // to.
                if(stuckTimer != 0 || (lastDir != direction && lastDir != -1))
                {
                    if(stuckTimer == 2 || stuckTimer == -1 || stuckTimer > 2)
                    {
                        turn(false);
                    }
                    else if(stuckTimer == -2 || stuckTimer == 1)
                    {
                        turn(true);
                    }
                    if(stuckTimer == -1 || stuckTimer == 1)
                    {
                        move();
                        // After a returning turn and a step, if the recorded obstacle is still
                        // touched, the step is undone and the same turn reversed, so the heading
                        // stays away from it.
                        if(targetType != -1 && 
                            (targetType == 0 && world.sprites[targetIndex] != null && 
                                collidesWith(world.sprites[targetIndex])) || 
                                    (targetType == 1 && world.actors[targetIndex] != null && 
                                        world.actors[targetIndex] != this && 
                                            collidesWith(world.actors[targetIndex])))
                        {
                            facingForward = !facingForward;
                            move();
                            facingForward = !facingForward;
                            turn(stuckTimer == -1);
                        }
                    }
                    // After the first turn, the timer moves to the returning phase.
                    if(stuckTimer == 2)
                    {
                        stuckTimer = 1;
                    }
                    else if(stuckTimer == -2)
                    {
                        stuckTimer = -1;
                    }
                    // Back on the saved heading: the turn is over and all turning state is
                    // cleared.
                    if(lastDir == direction)
                    {
                        lastDir = -1;
                        stuckTimer = 0;
                        targetType = -1;
                    }
                    else if(stuckTimer > 2)
                    {
                        stuckTimer--;
                    }
                }
                //fires a bullet at intervals while not turning away from an obstacle
                if(lastDir == -1 && System.currentTimeMillis() - lastFireTime > fireDelay)
                {
                    fireBullet((byte)1, false);
                    // The time is taken after firing, so the next shot waits at least fireDelay
                    // milliseconds.
                    lastFireTime = System.currentTimeMillis();
                }
            }
        }
        // Only the type 9 state 1 branch can return true: it left the level or touched an obstacle
        // this call.
        return collides;
    }
}
