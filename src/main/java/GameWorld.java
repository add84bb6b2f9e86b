/** Represents a game world. */
public class GameWorld 
{
    public Chaser player;
    public Actor[] actors;
    public Level level;
    public Sprite[] sprites;
    public ClippedSprite[] roadPieces;
    public Bullet spriteCache;
    /**
     * Holds boxed Integers, each packing an index and a kind, scanned by Helicopter.updateAi.
     */
    public ExposedVector map;
    public int[][] lanes;
}
