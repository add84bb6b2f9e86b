/*
 * Runs the helicopter game on a Canvas: a dedicated thread loops in run, advancing the intro,
 * countdown and result counters, calling updateGame while play is active, then repainting and
 * sleeping. startLevel loads the next map and resets the world. refreshVisibleSprites rebuilds
 * world.map, a list of packed type/index tags for objects within one screen of the player's screen
 * cell. updateGame and paint both walk those tags, with sprite and actor tags in a front section
 * counted by drawStart and road pieces and debris after it. keyPressed runs on the event thread;
 * it shares the spriteCache lock with the firing code, and startLevel and the tick in run both
 * lock on this screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public class GameScreen extends Canvas
  implements Runnable
{
  public GameWorld world;
  private static GameScreen instance = null;
  private Thread gameThread;
  /**
   * True while paint shows the level intro page instead of the game. It is set at phase 3 and
   * cleared at phase -1, and while it is set a key press only sets phase -1.
   */
  private boolean showingIntro = true;
  /**
   * Result counter: 0 during play, set to 1 or -1 by loadMessage and then moved one step away from
   * zero each lap. At 5 or -5 the results page is drawn, and past that, at 6 or -6, repainting
   * stops.
   */
  private byte transition;
  private boolean showHud = true;
  /**
   * Play phase: 3 starts the intro and run moves it to 4, where it waits. A key sets -1, run moves
   * that to -2, and -2 is normal play. 0 to 2 is the countdown after a cleared stage, stepped once
   * per slow lap back to 3.
   */
  private byte phase;
  /**
   * Play time in milliseconds, summed from the nominal lap length (500 or 90) of each lap on which
   * updateGame ran, not read from the clock.
   */
  private long elapsedTime;
  /**
   * Charge for the KEY_NUM3 shot, 0 to 30. run adds 2 per lap from the second lap on, so it fills
   * after 15 laps.
   */
  private byte fireCharge = 0;
  public int score = 0;
  private byte blinkTimer;
  /**
   * Actor indices of tracked targets, ended by the first -1 or by the end of the array. paint and
   * drawTargetMarkers read it that way.
   */
  public int[] targetIndices;
  /**
   * At the scroll position with screen size during play. refreshVisibleSprites widens it for a
   * moment to select objects and then restores it.
   */
  public Sprite viewport;
  public int level = 0;
  /**
   * One packed location per stage page, x in the high 16 bits and y in the low 16. A negative
   * entry hides the target arrow for that stage.
   */
  private int[] targets;
  /**
   * Cycles 0 to 6, one step per lap. paint draws the target arrow when animFrame % 6 < 2, that is
   * on frames 0, 1 and 6, so the arrow blinks.
   */
  private byte animFrame;
  /**
   * Glyph codes of the result heading, set by loadMessage. drawResults and drawLevelIntro also
   * reuse the field as scratch.
   */
  private int[] glyphs;
  public short width;
  public short height;
  /**
   * Index of the current stage within the level. It selects textPages and targets entries and is
   * compared with object anchors.
   */
  public byte stage = 0;
  public Player musicPlayer;
  public Player sfxPlayer;
  /**
   * One glyph array of intro text per stage. Its length is the number of stages in the level and
   * must be known before startLevel sizes targets.
   */
  public byte[][] textPages;
  /**
   * The one-screen cell that holds the player. Once the player leaves it, updateGame rebuilds the
   * tag map around the new cell.
   */
  private Sprite cullArea;
  /**
   * Number of wrapped text lines for the current intro page, computed whenever stage changes.
   */
  private byte lineCount;
  /**
   * In level 3 stage 1 this counts down as type 8 actors finish dying. At zero it resets to 3 and
   * the next batch of targets is activated.
   */
  private byte lives = 3;
  public short drawStart = 0;
  /**
   * Level after which a success ends the game: at transition 5 the game is released, and a key
   * then reports the score.
   */
  public int lastLevel = 3;
  /**
   * While true, run skips updateGame and the clock. It is set at phase 3 and cleared at phase -1,
   * so the world is frozen during the intro but keeps running during the countdown.
   */
  public boolean ready;

  public GameScreen()
  {
    // Set before anything else, so getInstance already returns this screen while the constructor
    // is still running.
    instance = this;
    this.width = ((short)getWidth());
    this.height = ((short)getHeight());
    this.world = new GameWorld();
    this.world.map = new ExposedVector();
    this.world.spriteCache = new Bullet("/rocket.png", "/rocketfire.png", "/crashbullet.png");
    this.world.spriteCache.setStepSize(7, 6);
    this.viewport = new Sprite();
    this.viewport.setSize(this.width, this.height);
    // drawTargetArrow adds these paddings to the screen edges, so with -20 the arrow appears only
    // once a target lies more than 20 px past an edge.
    this.viewport.setPadding((byte)-20, (byte)-20, (byte)-20, (byte)-20);
    this.cullArea = new Sprite();
    this.cullArea.setSize(this.width, this.height);
    // Level.sprites and Level.overlays are read right after the Level is built, so they must be
    // loaded by this point.
    this.world.level = new Level("/fon.png");
    this.world.player = new Chaser(Level.sprites[9]);
    this.world.player.setAltImage(Level.overlays[0]);
    this.world.player.setRotorImage(Level.overlays[3]);
    this.world.player.setSize(35, 35);
    this.world.player.setStripRow((byte)3);
    this.world.player.setSpeed(3);
    this.world.player.setOffset((byte)1, (byte)1);
    this.world.player.setFrame((byte)2);
    this.world.player.setOffset((byte)8);
    this.world.player.type = 12;

    // startLevel runs before the thread starts, so the first lap of run already sees phase 3 and a
    // loaded map.
    startLevel();

    this.gameThread = new Thread(this);
    this.gameThread.start();
  }

  public GameWorld getWorld()
  {
    return this.world;
  }

  public static GameScreen getInstance()
  {
    return instance;
  }

  /**
   * Clearing gameThread ends the loop in run at its next check, because the loop runs only while
   * gameThread is the current thread.
   */
  public void stop()
  {
    this.gameThread = null;
  }

  /**
   * Starts the result sequence: success sets transition to 1, failure sets it to -1, and each
   * chooses the heading glyphs that drawResults shows. Callers check transition != 0 to stop
   * processing the current tick.
   */
  public void loadMessage(boolean success) {
    this.glyphs = null;
    if (success) {
      this.transition = 1;
      this.glyphs = new int[] { 12, 8, 17, 17, 8, 30, 43, 15, 16, 14, 9, 4, 5, 13, 0 };
    } else {
      this.glyphs = new int[] { 12, 8, 17, 17, 8, 30, 43, 15, 16, 14, 2, 0, 11, 5, 13, 0 };
      this.transition = -1;
    }
  }

  // A key on a result calls this from the event thread, so it waits for the tick in run to end.
  public synchronized void startLevel()
  {
    HelicopterMIDlet.getInstance().menuScreen.releaseImages();

    this.world.level.setViewSize(this.width, this.height);

    // Bullets, debris lists and the tag map are emptied, so tags from the previous map can never
    // index into the new one.
    this.world.spriteCache.activeBullets.removeAllElements();
    this.world.spriteCache.deadBullets.removeAllElements();

    Bullet.activeCount = 0;

    this.world.level.bullets.removeAllElements();
    this.world.level.pieces.removeAllElements();
    this.world.map.removeAllElements();

    if (this.world.actors != null)
    {
      this.world.actors = null;
    }
    if (this.world.sprites != null)
    {
      this.world.sprites = null;
    }
    if (this.world.roadPieces != null)
    {
      this.world.roadPieces = null;
    }
    if (this.world.lanes != null) {
      for (int i = 0; i < this.world.lanes.length; i++) {
        this.world.lanes[i] = null;
      }
      this.world.lanes = null;
    }
    if (this.targets != null)
    {
      this.targets = null;
    }
    if (this.targetIndices != null)
    {
      this.targetIndices = null;
    }
    // The old world arrays are dropped before the gc call, so their memory can be reclaimed before
    // loadLevel allocates the next map.
    System.gc();

    this.transition = 0;
    // Phase 3 makes the next lap of run show the intro, and level is raised before the map name is
    // built, so the first call loads level 1.
    this.phase = 3;
    this.level += 1;
    this.stage = 0;

    // For example, level 2 loads "/current2.map".
    String filename = "/current" + this.level + ".map";
    this.world.level.loadLevel(filename);

    // loadLevel is expected to fill textPages, sprites, actors and roadPieces, since this line and
    // refreshVisibleSprites read their lengths. lanes may stay null.
    this.targets = new int[this.textPages.length];
    if (this.level == 1) {
      // Packs x = levelWidth - 220 into the high half and y = 190 into the low half. Level 1
      // writes targets[3], so it needs at least four stage pages.
      this.targets[0] = (this.world.level.levelWidth - 220 << 16);
      this.targets[0] |= 190;
      // 20971520 is 320 << 16, so this target is x = 320, y = 150.
      this.targets[3] = 20971520;
      this.targets[3] |= 150;
    } else if (this.level == 2) {
      this.targets[0] = (this.world.level.levelWidth / 2 << 16);
      this.targets[0] |= 100;
    } else if (this.level == 3) {
      this.targets[0] = (this.world.level.levelWidth - 300 << 16);
      this.targets[0] |= 160;
      // -1 hides the arrow for stage 1 of level 3.
      this.targets[1] = -1;
    }

    // Wrap width is (width - 20) / 7 glyphs. With width 176 that is 22, so a 50-glyph page gives
    // 50 / 22 + 1 = 3 lines.
    this.lineCount = ((byte)(this.textPages[this.stage].length / ((this.width - 20) / 7) + 1));

    this.viewport.setPosition(this.world.level.scrollX, this.world.level.scrollY);
    this.world.player.setFullValue((byte)80);
    // The player starts centred horizontally, 50 px above the bottom of the first view, with full
    // value 80.
    this.world.player.setPosition(this.world.level.scrollX + this.width / 2, this.world.level.scrollY + this.height - 50);
    this.world.player.setDirection((byte)2);
    this.world.player.setState((byte)0);
    refreshVisibleSprites();

    this.elapsedTime = 0L;
  }

  /**
   * Rebuilds world.map from scratch around the player's screen cell. It must run again whenever
   * the player changes cell or the stage changes, and run and updateGame both call it.
   */
  private void refreshVisibleSprites()
  {
    int tempX = this.viewport.posX;
    int tempY = this.viewport.posY;

    // Integer division snaps to the screen grid. With width 176 and player x 400, the cell starts
    // at 352.
    this.viewport.posX = (this.world.player.posX / this.width * this.width);
    this.viewport.posY = (this.world.player.posY / this.height * this.height);

    this.cullArea.setPosition(this.viewport.posX, this.viewport.posY);

    // The range grows by one screen on each side that stays inside the level. With cell 352 and
    // width 176 it becomes x 176 to 704, so at most 3 by 3 screens are scanned.
    if (this.viewport.posX + this.width < this.world.level.levelWidth) {
      this.viewport.width += this.width;
    }
    if (this.viewport.posY + this.height < this.world.level.levelHeight) {
      this.viewport.height += this.height;
    }
    if (this.viewport.posX > 0) {
      this.viewport.posX -= this.width;
      this.viewport.width += this.width;
    }
    if (this.viewport.posY > 0) {
      this.viewport.posY -= this.height;
      this.viewport.height += this.height;
    }

    // The backing array is cleared by hand up to size, so stale Integer references beyond the live
    // count are not kept.
    Object[] data = this.world.map.getElementData();
    for (int i = 0; i < this.world.map.size(); i++) {
      data[i] = null;
    }

    this.world.map.removeAllElements();
    // drawStart counts the sprite and actor tags kept at the front of the map. Road piece, bullet
    // and piece tags appended after them are not counted, and paint draws that tail first.
    this.drawStart = 0;

    // Map entries hold the object type in bits 16..19 and its array index in the low 16 bits.
    for (int i = 0; i < this.world.sprites.length; i++)
    {
      // A sprite anchored to the current stage is kept even when it lies outside the range.
      if ((this.world.sprites[i] == null) || (this.world.sprites[i].anchor != this.stage) && (!this.viewport.collidesWith(this.world.sprites[i])))
      {
        continue;
      }

      // Example: a type 7 sprite at index 5 gives the tag 0x70005.
      int tag = this.world.sprites[i].type << 16 | i;

      this.world.map.addElement(new Integer(tag));

      this.drawStart = ((short)(this.drawStart + 1));
    }

    int lastInd;
    // In level 3 stage 1, lane-free targets come only from activateTargets, and no other actor
    // tags are added.
    if (this.level == 3 && this.stage == 1) {
      activateTargets(this.lives);
    } else {
      if (this.targetIndices != null) {
        this.targetIndices = null;
      }
      this.targetIndices = new int[3];
      for (int i = 0; i < this.targetIndices.length; i++) {
        this.targetIndices[i] = -1;
      }

      lastInd = 0;
      for (int i = 0; i < this.world.actors.length; i++) {
        // Actors anchored to -1 are kept for every stage. Any other anchor must match stage.
        if ((this.world.actors[i] == null) || (this.world.actors[i].onPath) || ((this.world.actors[i].anchor != this.stage) && (this.world.actors[i].anchor != -1))) {
          continue;
        }

        int tag = this.world.actors[i].type << 16 | i;

        // Level-specific stage setup: these writes change anchors and states for good, so later
        // refreshes see the changed values.
        if ((this.level == 1) && (this.stage == 1)) {
          if ((this.world.actors[i].type == 10) && (this.world.actors[i].anchor == 1)) {
            this.world.actors[i].anchor = -1; }
        } else if ((this.level == 1) && (this.stage == 3)) {
          if ((this.world.actors[i].type == 8) && (this.world.actors[i].anchor == -1)) {
            this.world.actors[i].anchor = 0;
            continue;
          }
        } else if ((this.level == 1) && (this.stage == 2)) {
          if ((this.world.actors[i].type == 9) && (this.world.actors[i].state < 8)) {
            this.world.actors[i].state = 1;
            // Staggered fire delays: index 4 gives 3000 + 2 * 2000 = 7000 ms.
            this.world.actors[i].fireDelay = ((3000 + (i % 3 + 1) * 2000));
            this.world.actors[i].targetX = 1750;
            this.world.actors[i].targetY = 160;
          } else if (this.world.actors[i].type == 8) {
            // The actor is still tagged this time, but anchor -2 matches neither a stage nor -1,
            // so later refreshes exclude it.
            this.world.actors[i].anchor = -2;
          }
        }
        // Type 8 actors in range are tracked as targets. When the array fills, it grows by 3
        // entries set to -1, so this path always keeps at least one -1 terminator.
        if ((this.world.actors[i].type == 8) && (this.viewport.collidesWith(this.world.actors[i]))) {
          this.targetIndices[lastInd] = i;
          lastInd++;
          if (lastInd == this.targetIndices.length) {
            int[] tmp = new int[this.targetIndices.length + 3];
            for (int k = 0; k < tmp.length; k++) {
              if (k < this.targetIndices.length)
                tmp[k] = this.targetIndices[k];
              else
                tmp[k] = -1;
            }
            this.targetIndices = null;
            this.targetIndices = tmp;
          }
        }

        this.world.map.addElement(new Integer(tag));
        this.drawStart = ((short)(this.drawStart + 1));
      }

    }

    // Tags appended from here on fall after drawStart, so paint draws them first, beneath the
    // front section.
    for (int i = 0; i < this.world.roadPieces.length; i++) {
      if ((this.world.roadPieces[i] == null) || (!this.viewport.collidesWith(this.world.roadPieces[i])))
        continue;
      int tag = this.world.roadPieces[i].type << 16 | i;
      this.world.map.addElement(new Integer(tag));
    }
    // Debris tags use a fixed type, 4 for the bullets list and 3 for the pieces list, with the
    // list position as index.
    Object[] bullets = this.world.level.bullets.getElementData();
    for (int i = 0; i < this.world.level.bullets.size(); i++) {
      Sprite s = (Sprite)bullets[i];
      if (this.viewport.collidesWith(s)) {
        lastInd = 4 << 16 | i;
        this.world.map.addElement(new Integer(lastInd));
      }
    }
    Object[] pieces = this.world.level.pieces.getElementData();
    for (int i = 0; i < this.world.level.pieces.size(); i++) {
      Sprite s = (Sprite)pieces[i];
      if (this.viewport.collidesWith(s)) {
        lastInd = 3 << 16 | i;
        this.world.map.addElement(new Integer(lastInd));
      }
    }
    // The real screen position and size come back, so updateGame and paint see the plain screen
    // again.
    this.viewport.setPosition(tempX, tempY);
    this.viewport.width = this.width;
    this.viewport.height = this.height;
  }

  /**
   * Fills targetIndices with up to maxTargets live type 8 actors of the current stage. Their tags
   * are inserted at the front of the map and drawStart is raised, so they stay in the front
   * section. The array can end up full with no -1, so readers also check its length.
   */
  private void activateTargets(int maxTargets) {
    int counter = 0;
    int lastInd = 0;
    if (this.targetIndices != null) {
      this.targetIndices = null;
    }
    this.targetIndices = new int[maxTargets];
    for (int i = 0; i < this.targetIndices.length; i++) {
      this.targetIndices[i] = -1;
    }
    counter = 0;
    for (int i = 0; i < this.world.actors.length; i++)
    {
      if ((this.world.actors[i] == null) || (this.world.actors[i].state >= 8) || (this.world.actors[i].type != 8) || (this.world.actors[i].anchor != this.stage))
      {
        continue;
      }
      int tag = this.world.actors[i].type << 16 | i;
      this.targetIndices[counter] = i;
      counter++;

      this.world.map.insertElementAt(new Integer(tag), 0);
      this.drawStart = ((short)(this.drawStart + 1));

      // A target seen for the first time, in state 0, is pushed at least one screen width away
      // from the player horizontally. Its state becomes 4, so this happens only once.
      if (this.world.actors[i].state == 0) {
        this.world.actors[i].state = 4;
        int distFromPlayer = Math.abs(this.world.actors[i].posX - this.world.player.posX);
        if (distFromPlayer < this.width) {
          if (this.world.actors[i].posX < this.world.player.posX) {
            // Example: width 176, player x 350, actor x 300 gives distance 50, so the actor moves
            // left by 126 to x 174. If that goes below 0, it is placed a screen width to the
            // player's right instead.
            this.world.actors[i].posX -= this.width - distFromPlayer;
            if (this.world.actors[i].posX < 0) {
              this.world.actors[i].posX = (this.world.player.posX + this.width); }
          }
          else {
            this.world.actors[i].posX += this.width - distFromPlayer;
            if (this.world.actors[i].posX > this.world.level.levelWidth)
              this.world.actors[i].posX = (this.world.player.posX - this.width);
          }
        }
      }
      if (counter == maxTargets)
        break;
    }
  }

  /**
   * Creates a debris sprite at (x, y). true puts image 3 with type 3 into level.pieces, false puts
   * image 4 with type 4 into level.bullets. The tag uses the list size before adding, and it is
   * appended after drawStart, so it is drawn in the tail.
   */
  public void spawnDebris(boolean isEnemy, boolean add, int x, int y)
  {
    Sprite debris = new Sprite();
    int addedItems = 0;
    debris.setImage(Level.sprites[(!isEnemy ? 4 : 3)]);
    debris.setSize(Level.sprites[(!isEnemy ? 4 : 3)].getWidth(), Level.sprites[(!isEnemy ? 4 : 3)].getHeight());
    debris.type = (!isEnemy ? (byte)4 : (byte)3);
    debris.setPosition(x, y);
    int tag;
    if (!isEnemy) {
      tag = 4 << 16 | this.world.level.bullets.size();
      this.world.level.bullets.addElement(debris);
    } else {
      tag = 3 << 16 | this.world.level.pieces.size();
      this.world.level.pieces.addElement(debris);
    }
    this.world.map.addElement(new Integer(tag));
  }

  /**
   * Runs one game tick: lanes, then the tag map snapshot, then the bullet cache, then the player,
   * then the stage-clear check. enemiesLeft is set by the per-level rules for objects that still
   * anchor to the current stage.
   */
  private boolean updateGame()
  {
    boolean enemiesLeft = false;
    long uptime = System.currentTimeMillis();
    Object[] data = this.world.map.getElementData();
    int tagCount = this.world.map.size();

    int lastInd = 0;

    // Level 1 rebuilds its tracked target slots 1 to 3 every tick from live objects, so a slot
    // falls back to 0 once its object is gone.
    if (this.level == 1) {
      this.targets[1] = 0;
      this.targets[2] = 0;
      this.targets[3] = 0;
    }
    // shotsLeft counts down a burst, and one bullet leaves per tick. The lock is shared
    // with keyPressed, which fires from the event thread.
    if ((this.world.player != null) && (this.world.player.shotsLeft > 0)) {
      synchronized (this.world.spriteCache) {
        this.world.player.fireBullet((byte)0, false);
      }
      this.world.player.shotsLeft--;
    }

    // lanes holds actor indices grouped by lane. Actors with a negative anchor are handled on
    // every stage, and others only on their own stage.
    if (this.world.lanes != null) {
      for (int i = 0; i < this.world.lanes.length; i++) {
        for (int j = 0; j < this.world.lanes[i].length; j++) {
          if ((this.world.actors[this.world.lanes[i][j]] == null) || ((this.world.actors[this.world.lanes[i][j]].anchor != this.stage) && (this.world.actors[this.world.lanes[i][j]].anchor >= 0)))
          {
            continue;
          }
          if (this.world.actors[this.world.lanes[i][j]].anchor == this.stage) {
            enemiesLeft = true;
            if ((this.level == 1) && (this.targets[1] == 0)) {
              this.targets[1] = (this.world.actors[this.world.lanes[i][j]].posX << 16);
              this.targets[1] |= this.world.actors[this.world.lanes[i][j]].posY;
            }
          }
          if (this.world.actors[this.world.lanes[i][j]].state < 8) {
            ((Helicopter)this.world.actors[this.world.lanes[i][j]]).updateAi();
            // In level 1 stage 1, an alive lane helicopter that leaves past the left edge fails
            // the level. The break ends this lane, and the transition check below ends the outer
            // loop.
            if ((this.level == 1) && (this.stage == 1) && (this.world.actors[this.world.lanes[i][j]].posX + this.world.actors[this.world.lanes[i][j]].width < 0))
            {
              loadMessage(false);
              break;
            }
          } else {
            this.world.actors[this.world.lanes[i][j]].state++;
            this.world.actors[this.world.lanes[i][j]].advanceFrames();
            // Dying lane actors count state up from 8 and are removed after it passes 12, scoring
            // 35 for type 9 and 20 for type 11.
            if (this.world.actors[this.world.lanes[i][j]].state > 12) {
              switch (this.world.actors[this.world.lanes[i][j]].type)
              {
              case 9:
                this.score += 35;
                break;
              case 11:
                this.score += 20;
                break;
              default:
                break;
              }

              spawnDebris(true, false, this.world.actors[this.world.lanes[i][j]].posX, this.world.actors[this.world.lanes[i][j]].posY + 1);

              // Shift the tilt of the helicopters on one side of the destroyed one.
              int from;
              int to;
              // Direction 4 or higher shifts lane members before j, otherwise those after j, each
              // by -38 tilt.
              if (this.world.actors[this.world.lanes[i][j]].direction >= 4) {
                from = 0;
                to = j;
              } else {
                from = j + 1;
                to = this.world.lanes[i].length;
              }
              for (int k = from; k < to; k++) {
                if (this.world.actors[this.world.lanes[i][k]] != null) {
                  ((Helicopter)this.world.actors[this.world.lanes[i][k]]).tilt -= 38;
                }
              }
              this.world.actors[this.world.lanes[i][j]] = null;
            }
          }
        }

        if (this.transition != 0)
          break;
      }
    }
    // tagCount and data are taken at the start, so debris appended by spawnDebris during this loop
    // waits for the next tick.
    for (int i = 0; i < tagCount; i++) {
      Integer mapTag = (Integer)data[i];

      // Bits 16 to 19 give the type and the low 16 bits give the index, reversing the packing done
      // in refreshVisibleSprites.
      byte type = (byte)(mapTag.intValue() >> 16 & 0xF);
      lastInd = mapTag.intValue() & 0xFFFF;

      if ((type >= 8) && (type <= 11)) {
        if ((this.world.player == null) || (this.world.actors[lastInd] == null))
        {
          continue;
        }
        if (this.world.actors[lastInd].anchor == this.stage) {
          enemiesLeft = true;
        }
        // Type 9 helicopters in state 1 run their AI wherever they are. For level 1, targets[2]
        // keeps the one with the smallest y.
        if ((this.world.actors[lastInd].type == 9) && (this.world.actors[lastInd].state == 1)) {
          ((Helicopter)this.world.actors[lastInd]).updateAi();
          if ((this.level == 1) && ((this.targets[2] == 0) || ((this.targets[2] & 0xFFFF) > this.world.actors[lastInd].posY)))
          {
            this.targets[2] = (this.world.actors[lastInd].posX << 16);
            this.targets[2] |= this.world.actors[lastInd].posY;
          }
          // In level 1 stage 2, a helicopter that gets within 50 px above and left of targets[0]
          // fails the level.
          if ((this.level == 1) && (this.stage == 2) && (this.world.actors[lastInd].posY < (this.targets[0] & 0xFFFF) + 50) && (this.world.actors[lastInd].posX > (this.targets[0] >> 16 & 0xFFFF) - 50)) {
            loadMessage(false);
            break;
          }
        } else if ((this.level == 3) && (this.stage == 1) && (this.world.actors[lastInd].type == 8))
        {
          ((Vehicle)this.world.actors[lastInd]).update();
          // Burst firing: once fireDelay has passed since lastFireTime, the burst is armed and the
          // timer reset. One bullet then leaves per tick while shotsLeft lasts, so the arming tick
          // itself fires nothing.
          if (this.world.actors[lastInd].lastFireTime + this.world.actors[lastInd].fireDelay < uptime) {
            this.world.actors[lastInd].shotsLeft = 3;
            this.world.actors[lastInd].lastFireTime = uptime;
          } else if (this.world.actors[lastInd].shotsLeft > 0) {
            synchronized (this.world.spriteCache) {
              this.world.actors[lastInd].fireBullet((byte)2, false);
            }
            this.world.actors[lastInd].shotsLeft--;
          }
        } else if (this.world.actors[lastInd].collidesWith(this.viewport))
        {
          // Other actors act only while they overlap the screen. Types 8 and 10 fire bursts of 3
          // and 1 shots.
          if ((this.world.actors[lastInd].state < 8) && ((this.world.actors[lastInd].type == 8) || (this.world.actors[lastInd].type == 10)))
          {
            if (this.world.actors[lastInd].lastFireTime + this.world.actors[lastInd].fireDelay < uptime) {
              this.world.actors[lastInd].shotsLeft = ((byte)(type == 8 ? 3 : 1));

              this.world.actors[lastInd].lastFireTime = uptime;
            } else if (this.world.actors[lastInd].shotsLeft > 0) {
              synchronized (this.world.spriteCache) {
                this.world.actors[lastInd].fireBullet((byte)2, false);
              }
              this.world.actors[lastInd].shotsLeft--;
            }
          }

          if (this.world.actors[lastInd].state < 8)
            if (this.world.actors[lastInd].type == 8)
              ((Vehicle)this.world.actors[lastInd]).update();
            else
              ((Helicopter)this.world.actors[lastInd]).updateAi();
        }
        // Death sequence: state climbs from 8 once per tick. At 11 it scores (50, 35, 20 or 15 by
        // type) and spawns debris, and past 12 the slot is nulled, five ticks after the sequence
        // starts.
        if (this.world.actors[lastInd].state < 8) {
          continue;
        }
        this.world.actors[lastInd].state++;
        this.world.actors[lastInd].advanceFrames();
        if (this.world.actors[lastInd].state == 11) {
          switch (this.world.actors[lastInd].type) {
          case 8:
            this.score += 50;
            break;
          case 9:
            this.score += 35;
            break;
          case 11:
            this.score += 20;
            break;
          case 10:
            this.score += 15;
          }

          if ((this.world.actors[lastInd].type >= 9) && (this.world.actors[lastInd].type <= 11)) {
            spawnDebris(this.world.actors[lastInd].type != 10, false, this.world.actors[lastInd].posX, this.world.actors[lastInd].posY + 1);
          }

        }

        if (this.world.actors[lastInd].state <= 12)
          continue;
        // Each type 8 destroyed in level 3 stage 1 uses up one of lives. When none remain, a fresh
        // batch of up to 3 is activated.
        if ((this.level == 3) && (this.stage == 1) && (this.world.actors[lastInd].type == 8)) {
          this.lives = ((byte)(this.lives - 1));
          if (this.lives == 0) {
            this.lives = 3;
            activateTargets(this.lives);
          }
        }
        this.world.actors[lastInd] = null;

      }
      else if ((type != 13) && (type != 3) && (type != 4))
      {
        if (this.world.sprites[lastInd] == null) {
          continue;
        }
        // Which sprites keep a stage open depends on level and stage: level 1 stage 3 counts any
        // anchored sprite, level 2 stage 0 counts non-type-2 sprites, and level 3 stage 0 counts
        // type 7 sprites.
        if ((this.level == 1) && (this.stage == 3) && (this.world.sprites[lastInd].anchor == this.stage)) {
          enemiesLeft = true;
          if (this.targets[3] == 0) {
            this.targets[3] = (this.world.sprites[lastInd].posX << 16);
            this.targets[3] |= this.world.sprites[lastInd].posY;
          }
        }
        else if ((this.level == 2) && (this.stage == 0) && (this.world.sprites[lastInd].type != 2) && (this.world.sprites[lastInd].anchor == this.stage)) {
          enemiesLeft = true;
        }
        else if ((this.level == 3) && (this.stage == 0) && (this.world.sprites[lastInd].type == 7) && (this.world.sprites[lastInd].anchor == this.stage)) {
          enemiesLeft = true;
        }
        if (this.world.sprites[lastInd].state < 8) {
          continue;
        }
        this.world.sprites[lastInd].state++;
        this.world.sprites[lastInd].advanceFrames();
        // At state 9 a dying sprite scores and spawns debris at a per-type offset. Types 0 and 1
        // give +10, except in level 3 where they give -10. The score is clamped at 0 below.
        if (this.world.sprites[lastInd].state == 9) {
          short px = 0;
          short py = 0;
          switch (this.world.sprites[lastInd].type) {
          case 0:
            px = (short)(this.world.sprites[lastInd].posX + 3);
            py = (short)(this.world.sprites[lastInd].posY + 19);
            if (this.level != 3) this.score += 10;
            else this.score -= 10;
            break;
          case 1:
            px = (short)(this.world.sprites[lastInd].posX + 5);
            py = (short)(this.world.sprites[lastInd].posY + 13);
            if (this.level != 3) this.score += 10;
            else this.score -= 10;
            break;
          case 6:
            px = (short)(this.world.sprites[lastInd].posX + 3);
            py = (short)(this.world.sprites[lastInd].posY + 15);
            break;
          case 7:
            px = (short)(this.world.sprites[lastInd].posX + 1);
            py = (short)(this.world.sprites[lastInd].posY + 1);
            this.score += 10;
            break;
          case 2:
            px = (short)(this.world.sprites[lastInd].posX - 2);
            py = (short)(this.world.sprites[lastInd].posY - 1);
            break;
          default:
            break;
          }
          if (this.score < 0) {
            this.score = 0;
          }
          // Type 6 debris goes to the bullets list and all other types to the pieces list.
          spawnDebris(type != 6, false, px, py);
        }
        else if (this.world.sprites[lastInd].state > 12) {
          // Losing certain sprites fails the level: type 2 on stage 0 of levels 1 and 2, and types
          // 0, 1 or 2 anywhere in level 3.
          if ((((this.level == 1) || (this.level == 2)) && (this.stage == 0) && (this.world.sprites[lastInd].type == 2)) || ((this.level == 3) && ((this.world.sprites[lastInd].type == 2) || (this.world.sprites[lastInd].type == 1) || (this.world.sprites[lastInd].type == 0))))
          {
            loadMessage(false);
          }

          this.world.sprites[lastInd] = null;

          if (this.transition != 0)
            break;
        }
      }
    }
    // The bullet cache is stepped under the same lock that keyPressed takes when it fires.
    synchronized (this.world.spriteCache) {
      this.world.spriteCache.update();
    }
    if (this.world.player != null) {
      lastInd = this.world.player.getState();

      if (lastInd == 1) {
        this.world.player.stepAi();
      }

      if (this.world.player.vibrationTimer > 0) {
        this.world.player.vibrationTimer--;
      }
      this.viewport.setPosition(this.world.level.scrollX, this.world.level.scrollY);

      // viewport was just moved to the scroll position, so the player has left its cell only when
      // it lies outside cullArea. In that case the tag map is rebuilt.
      if (!this.cullArea.collidesWith(this.world.player)) {
        refreshVisibleSprites();
      }
      // The player's death runs state from 8 to 13. Then the player is dropped and the level
      // fails.
      if ((this.world.player != null) && (this.world.player.state >= 8)) {
        this.world.player.state++;
        if (this.world.player.state > 12) {
          this.world.player = null;

          System.gc();

          loadMessage(false);
        }
      }
    }

    // A stage clears only during play (phase negative), with no result pending and nothing
    // counted. The last stage page wins the level, and any other stage starts the countdown at
    // phase 0.
    if ((!enemiesLeft) && (this.transition == 0) && (this.phase < 0)) {
      if (this.stage == this.textPages.length - 1)
        loadMessage(true);
      else {
        this.phase = 0;
      }

    }

    return true;
  }

  /**
   * The game loop. Each lap steps phase and transition, runs a tick under the lock, repaints, then
   * sleeps 500 ms on slow laps (countdown, intro start, results) or 90 ms otherwise.
   */
  public void run() {
    try {
      boolean slow = false;
      int fastLap = 90;
      int laps = 0;

      // Display.callSerially below also invokes this method on the event thread, where this check
      // fails at once, so that call returns without looping.
      while (this.gameThread == Thread.currentThread()) {
        if (this.phase == 3) {
          if (!this.ready) {
            this.ready = true;
          }
          this.showingIntro = true;
          this.phase = ((byte)(this.phase + 1));

          // slow still holds the previous lap's value, which is true only after the countdown of a
          // cleared stage, so stage advances only then: the lap that shows a level's result clears
          // it. A -4 key during play reaches phase 3 with slow false and shows the same intro again.
          if ((slow) && (this.transition == 0)) {
            if (this.stage < this.textPages.length - 1) {
              this.stage = ((byte)(this.stage + 1));
              this.lineCount = ((byte)(this.textPages[this.stage].length / ((this.width - 20) / 7) + 1));
            }

            System.gc();

            refreshVisibleSprites();
          }
        } else if (this.phase == -1) {
          this.showingIntro = false;
          this.phase = ((byte)(this.phase - 1));
          if (this.ready) {
            this.ready = false;
          }
        } else if ((this.phase >= 0) && (this.phase < 3)) {
          this.phase = ((byte)(this.phase + 1));
        }
        // This value of slow sets both this lap's sleep and the clock step, and it is read again
        // at phase 3 on the next lap.
        if ((this.transition != 0) || (this.phase >= 0) && (this.phase <= 3))
        {
          slow = true;
        }
        else slow = false;

        // The lock matches the synchronized startLevel, so a new level cannot start in the middle
        // of a tick.
        synchronized (this) {
          if (!this.ready) {
            updateGame();
            this.elapsedTime += (slow ? 500 : fastLap);
          }

        }

        // laps is 0 on the first lap and 90 afterwards, so each later lap adds 90 / 33 = 2 to
        // fireCharge until it reaches 30.
        if ((this.fireCharge < 30) && (laps / 33 >= 1)) {
          this.fireCharge = ((byte)(this.fireCharge + laps / 33));
        }

        // Transition moves away from zero one step per lap up to magnitude 6 and then stays there.
        if ((this.transition > 0) && (this.transition <= 5))
          this.transition = ((byte)(this.transition + 1));
        else if ((this.transition < 0) && (this.transition >= -5)) {
          this.transition = ((byte)(this.transition - 1));
        }
        // At -5, or at 5 on the last level, the game is released. At 5 on any other level, only
        // the splash mode is set and the player picks the next level by key.
        if ((this.transition != -5) && ((this.transition != 5) || (this.level != this.lastLevel)))
        {
          if (this.transition == 5) {
            HelicopterMIDlet.getInstance().menuScreen.setSplashMode(true);
            slow = false;
          }
        }
        else {
          HelicopterMIDlet.getInstance().releaseGame();
          HelicopterMIDlet.getInstance().menuScreen.setSplashMode(true);
        }

        // Past ±5 the screen is no longer redrawn. Clearing slow here, as at 5 above, keeps the next
        // phase-3 lap from advancing stage once a new level starts.
        if ((this.transition > 5) || (this.transition < -5)) {
          slow = false;
        } else {
          repaint();
          HelicopterMIDlet.getInstance().display.callSerially(this);

          serviceRepaints();
        }

        try
        {
          // If the sleep is interrupted, the loop ends for good by clearing gameThread.
          Thread.sleep(slow ? 500 : fastLap);
        }
        catch (Exception e)
        {
          e.printStackTrace();

          this.gameThread = null;

          return;
        }

        // laps is reset before the add, so its value after the first lap is always 90.
        if (laps >= 33) {
          laps = 0;
        }
        laps += fastLap;

        this.animFrame = ((byte)(this.animFrame + 1));
        if (this.animFrame > 6)
          this.animFrame = 0;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Handles keys on the event thread. It either starts the next level, leaves the intro, steers
   * and fires, or reports the score when the game is over.
   */
  public void keyPressed(int key) {
    boolean turned = false;
    boolean flyForward = false;
    // Once the game is over (transition -5 or lower, or 5 on the last level), the key goes to
    // showLevel with the score instead.
    if ((this.transition > -5) && ((this.transition != 5) || (this.level != this.lastLevel)))
    {
      // Any key on a success result of a non-final level starts the next level.
      if (this.transition >= 5)
      {
        startLevel();
        return;
      }
      if (this.showingIntro) {
        this.phase = -1;
        return;
      }

      if (this.world.player != null) {
        flyForward = this.world.player.facingForward;
      }
      // Steering is relative to facing and is blocked while a burst is in progress.
      switch (key) {
      case -62:
      case Canvas.KEY_NUM6:
        // NUM6 and NUM4 turn in opposite senses, relative to the current facing.
        if ((this.world.player != null) && (this.world.player.shotsLeft == 0)) {
          this.world.player.turn(!flyForward);
        }
        break;
      case -61:
      case Canvas.KEY_NUM4:
        if ((this.world.player != null) && (this.world.player.shotsLeft == 0)) {
          this.world.player.turn(flyForward);
        }
        break;
      case -60:
      case Canvas.KEY_NUM8:
        // KEY_NUM8 and KEY_NUM2 set facing, which is applied below.
        flyForward = false;
        turned = true;
        break;
      case -59:
      case Canvas.KEY_NUM2:
        flyForward = true;
        turned = true;
        break;
      case -26:
      case Canvas.KEY_NUM5:
        {
          long uptime = System.currentTimeMillis();

          // Starts a 3-shot burst only after fireDelay has passed since the last one. updateGame
          // then fires one shot per tick. A sound starts only when no sfxPlayer exists.
          if ((this.world.player != null) && (uptime > this.world.player.lastFireTime + this.world.player.fireDelay)) {
            this.world.player.lastFireTime = uptime;
            this.world.player.shotsLeft = 3;
            if (this.sfxPlayer == null)
              new SoundPlayer(true).start();
          }
        }
        break;
      case -4:
        // During play this returns to phase 3, which shows the current stage's intro again.
        if (this.phase < -1)
          this.phase = 3;
        break;
      case -1:
        if (Level.sprites != null) {
          HelicopterMIDlet.getInstance().pauseApp();
        }
        break;
      case Canvas.KEY_NUM1:
        this.showHud = (!this.showHud);
        break;
      case Canvas.KEY_NUM3:
        // The charged shot needs a full gauge of 30 and empties it.
        if ((this.world.player != null) && (this.fireCharge >= 30)) {
          synchronized (this.world.spriteCache) {
            this.world.player.fireBullet((byte)0, true);
            this.world.player.lastFireTime = System.currentTimeMillis();
            this.fireCharge = 0;
          }
        }
        break;
      default:
        break;
      }
      if (this.world.player != null) {
        // Changing facing sets speed 2 for backward and 3 for forward and starts the player from
        // state 0. Pressing the current facing again toggles between states 0 and 1.
        if (flyForward != this.world.player.facingForward) {
          if (!flyForward)
            this.world.player.setSpeed(2);
          else {
            this.world.player.setSpeed(3);
          }
          this.world.player.facingForward = flyForward;
          if (this.world.player.getState() == 0)
            this.world.player.setState((byte)1);
        }
        else if (turned) {
          if (this.world.player.getState() == 0)
            this.world.player.setState((byte)1);
          else if (this.world.player.getState() == 1) {
            this.world.player.setState((byte)0);
          }
        }
      }
      return;
    }
    HelicopterMIDlet.getInstance().showLevel(this.score);
  }

  /**
   * Draws in level coordinates after the translate below, and resets the clip after each helper
   * that narrows it. Order: the map tail (road pieces, debris), the front section, lanes, player,
   * targets, player bullets, then the HUD.
   */
  public void paint(Graphics g)
  {
    Object[] mapData = null;

    if (this.showingIntro) {
      drawLevelIntro(g);
      return;
    }
    if ((this.transition >= 5) || (this.transition <= -5)) {
      drawResults(g);
      return;
    }

    mapData = this.world.map.getElementData();

    // Nothing is drawn once both static image sets are gone.
    if ((Level.sprites == null) && (Level.overlays == null)) {
      return;
    }

    if (this.world.level != null)
      this.world.level.draw(g);
    // After this translate, drawing uses level coordinates, so a clip of (scrollX, scrollY, width,
    // height) covers exactly the screen.
    g.translate(-this.world.level.scrollX, -this.world.level.scrollY);

    // The tail after drawStart (road piece type 13 and debris types 3 and 4) is drawn first, so it
    // lies under everything else.
    for (int j = this.drawStart; j < this.world.map.size(); j++) {
      Integer mapTag = (Integer)mapData[j];

      byte type = (byte)(mapTag.intValue() >> 16 & 0xF);

      int ind = mapTag.intValue() & 0xFFFF;

      if (type == 13) {
        if (this.viewport.collidesWith(this.world.roadPieces[ind])) {
          this.world.roadPieces[ind].draw(g);
          g.setClip(this.world.level.scrollX, this.world.level.scrollY, this.width, this.height);
        }

      }
      else if ((type == 4) || (type == 3))
      {
        Sprite extra = type == 4 ? 
          (Sprite)this.world.level.bullets.elementAt(ind) : 
          (Sprite)this.world.level.pieces.elementAt(ind);

        if (this.viewport.collidesWith(extra))
          g.drawImage(extra.image, extra.posX, extra.posY, Graphics.TOP | Graphics.LEFT);
      }
    }
    for (int j = 0; j < this.drawStart; j++) {
      Integer mapTag = (Integer)mapData[j];
      byte type = (byte)(mapTag.intValue() >> 16 & 0xF);

      int ind = mapTag.intValue() & 0xFFFF;

      if ((type >= 8) && (type <= 11))
      {
        // onPath actors are skipped here as in refreshVisibleSprites. A dying actor also draws its
        // children.
        if ((this.world.actors[ind] == null) || (this.world.actors[ind].onPath) || (!this.viewport.collidesWith(this.world.actors[ind])))
        {
          continue;
        }

        this.world.actors[ind].drawAlt(g);
        this.world.actors[ind].draw(g);
        if (this.world.actors[ind].state >= 8) {
          this.world.actors[ind].drawChildren(g);
        }
        g.setClip(this.world.level.scrollX, this.world.level.scrollY, this.width, this.height);
        if (this.showHud) {
          this.world.actors[ind].drawMeter(g);
        }
      }
      else if ((this.world.sprites[ind] != null) && (this.viewport.collidesWith(this.world.sprites[ind])))
      {
        // Sprites stop drawing their own image after state 9 but draw children from state 8 on.
        // Only types 7, 1 and 0 show a meter.
        if (this.world.sprites[ind].state <= 9) { if (type == 7) {
            ((Actor)this.world.sprites[ind]).drawAlt(g);
            ((Actor)this.world.sprites[ind]).draw(g);
            g.setClip(this.world.level.scrollX, this.world.level.scrollY, this.width, this.height);
          }
          else {
            g.drawImage(this.world.sprites[ind].image, this.world.sprites[ind].posX, this.world.sprites[ind].posY, Graphics.TOP | Graphics.LEFT);
          }
        }

        if (this.world.sprites[ind].state >= 8) {
          this.world.sprites[ind].drawChildren(g);
          g.setClip(this.world.level.scrollX, this.world.level.scrollY, this.width, this.height);
        }

        if ((this.showHud) && ((type == 7) || (type == 1) || (type == 0)))
        {
          this.world.sprites[ind].drawMeter(g);
        }
      }
    }

    // Lane actors use the same stage filter as updateGame. While alive they draw their image, and
    // while dying only their children.
    if (this.world.lanes != null) {
      for (int i = 0; i < this.world.lanes.length; i++) {
        for (int j = 0; j < this.world.lanes[i].length; j++) {
          if ((this.world.actors[this.world.lanes[i][j]] == null) || ((this.world.actors[this.world.lanes[i][j]].anchor != this.stage) && (this.world.actors[this.world.lanes[i][j]].anchor >= 0)))
          {
            continue;
          }

          if (this.viewport.collidesWith(this.world.actors[this.world.lanes[i][j]])) {
            if (this.world.actors[this.world.lanes[i][j]].state < 8) {
              this.world.actors[this.world.lanes[i][j]].drawAlt(g);
              this.world.actors[this.world.lanes[i][j]].draw(g);
            }
            else {
              this.world.actors[this.world.lanes[i][j]].drawChildren(g);
            }

            g.setClip(this.world.level.scrollX, this.world.level.scrollY, this.width, this.height);
            if (this.showHud)
              this.world.actors[this.world.lanes[i][j]].drawMeter(g);
          }
        }
      }
    }
    if (this.world.player != null) {
      this.world.player.drawAlt(g);
      this.world.player.draw(g);

      // The player's death frames advance here in paint, not in updateGame.
      if (this.world.player.state >= 8) {
        this.world.player.drawChildren(g);
        this.world.player.advanceFrames();
      }
    }
    for (int i = 0; (i < this.targetIndices.length) && 
      (this.targetIndices[i] != -1); i++)
    {
      if ((this.world.actors[this.targetIndices[i]] == null) || (!this.viewport.collidesWith(this.world.actors[this.targetIndices[i]])))
      {
        continue;
      }

      this.world.actors[this.targetIndices[i]].drawAlt(g);
      this.world.actors[this.targetIndices[i]].draw(g);

      if (this.world.actors[this.targetIndices[i]].state >= 8) {
        this.world.actors[this.targetIndices[i]].drawChildren(g);
      }

      g.setClip(this.world.level.scrollX, this.world.level.scrollY, this.width, this.height);
      if (this.showHud) {
        this.world.actors[this.targetIndices[i]].drawMeter(g);
      }
    }
    g.setClip(this.world.level.scrollX, this.world.level.scrollY, this.width, this.height);
    if (this.world.spriteCache != null) {
      this.world.spriteCache.drawAll(g);
    }
    g.setClip(this.world.level.scrollX, this.world.level.scrollY, this.width, this.height);

    if (this.showHud) {
      if (this.world.player != null) {
        this.world.player.drawMeter(g);
      }
      drawScore(g);
      g.setClip(this.world.level.scrollX, this.world.level.scrollY, this.width, this.height);
      drawFireGauge(g);
    }

    drawTargetMarkers(g);

    if (this.animFrame % 6 < 2) {
      drawTargetArrow(g);
    }
    g.setClip(this.world.level.scrollX, this.world.level.scrollY, this.width, this.height);

    // The translate is undone, so the next paint starts from screen coordinates.
    g.translate(this.world.level.scrollX, this.world.level.scrollY);
  }

  /**
   * Draws a small edge marker for each tracked target that lies off screen, aimed at the target's
   * centre.
   */
  private void drawTargetMarkers(Graphics g) {
    for (int i = 0; (i < this.targetIndices.length) && (this.targetIndices[i] != -1); i++)
    {
      if ((this.world.actors[this.targetIndices[i]] == null) || (this.world.actors[this.targetIndices[i]].collidesWith(this.viewport)))
      {
        continue;
      }

      int posX = this.world.actors[this.targetIndices[i]].posX + this.world.actors[this.targetIndices[i]].width / 2;
      int posY = this.world.actors[this.targetIndices[i]].posY + this.world.actors[this.targetIndices[i]].height / 2;

      drawEdgeIndicator(g, posX, posY, (byte)7, (byte)0, (byte)13);
    }
  }

  /**
   * Draws the large edge arrow toward the current stage's packed target once it is more than the
   * padding past an edge.
   */
  private void drawTargetArrow(Graphics g)
  {
    if (this.targets[this.stage] >= 0) {
      int x = this.targets[this.stage] >> 16 & 0xFFFF;
      int y = this.targets[this.stage] & 0xFFFF;
      if ((x < this.viewport.posX + this.viewport.padLeft) || (x > this.viewport.posX + this.viewport.width - this.viewport.padRight) || (y < this.viewport.posY + this.viewport.padTop) || (y > this.viewport.posY + this.viewport.height - this.viewport.padBottom))
      {
        drawEdgeIndicator(g, x, y, (byte)13, (byte)10, (byte)0);
      }
    }
  }

  /**
   * Clamps (x, y) to the screen edge, inset by border, and picks a frame from the arrow strip: 2
   * above, 6 below, 0 left, 4 right, and 1, 7, 3, 5 for the corners in that order. The translate
   * selects column frame * size and row yDisp within Level.overlays[5].
   */
  private void drawEdgeIndicator(Graphics g, int x, int y, byte size, byte border, byte yDisp) {
    // Frame index into the arrow strip, chosen by the screen edge the target lies beyond.
    int frame = -1;

    if (y < this.viewport.posY + border) {
      frame = 2;
      y = this.viewport.posY + border;
    } else if (y > this.viewport.posY + this.viewport.height - size - border) {
      frame = 6;
      y = this.viewport.posY + this.viewport.height - size - border;
    }
    if (x < this.viewport.posX + border) {
      frame = frame == 2 ? 1 : frame == 6 ? 7 : 0;
      x = this.viewport.posX + border;
    } else if (x > this.viewport.posX + this.viewport.width - size - border) {
      frame = frame == 2 ? 3 : frame == 6 ? 5 : 4;
      x = this.viewport.posX + this.viewport.width - size - border;
    }
    // Only one size-by-size cell is visible, and the translate slides the wanted frame under it.
    g.setClip(x, y, size, size);
    g.translate(-(frame * size), -yDisp);
    g.drawImage(Level.overlays[5], x, y, Graphics.TOP | Graphics.LEFT);
    g.translate(frame * size, yDisp);
  }

  /**
   * Draws 30 bars at 2 px spacing along the bottom left of the screen: charged bars fade from
   * yellow to red and the rest are white. The shot icon beside them is steady when full and blinks
   * otherwise.
   */
  private void drawFireGauge(Graphics g)
  {
    int oldCol = g.getColor();

    g.setColor(255, 255, 0);
    for (int i = 0; i < this.fireCharge; i++) {
      // Green falls with i: i = 15 gives 255 - 127 = 128.
      g.setColor(255, 255 - i * 255 / 30, 0);
      g.drawLine(this.viewport.posX + 6 + i * 2, this.viewport.posY + this.height - 9, this.viewport.posX + 6 + i * 2, this.viewport.posY + this.height - 6);
    }

    g.setColor(16777215);
    for (int i = this.fireCharge; i < 30; i++) {
      g.drawLine(this.viewport.posX + 6 + i * 2, this.viewport.posY + this.height - 9, this.viewport.posX + 6 + i * 2, this.viewport.posY + this.height - 6);
    }

    g.setColor(oldCol);

    // blinkTimer cycles 0 to 3 and % 3 == 0 holds at 0 and 3, so a partial gauge shows the icon on
    // two laps out of four.
    if ((this.fireCharge >= 30) || (this.blinkTimer % 3 == 0)) {
      g.setClip(this.viewport.posX + 10 + 60, this.viewport.posY + this.height - 12, this.world.spriteCache.width, this.world.spriteCache.height);

      // Shows frame 2 of the bullet strip by shifting it left two frame widths under the clip.
      g.translate(-(2 * this.world.spriteCache.width), 0);
      g.drawImage(Bullet.bulletImage, this.viewport.posX + 10 + 60, this.viewport.posY + this.height - 12, Graphics.TOP | Graphics.LEFT);

      g.translate(2 * this.world.spriteCache.width, 0);
    }

    this.blinkTimer = ((byte)(this.blinkTimer + 1));
    if (this.blinkTimer > 3)
      this.blinkTimer = 0;
  }

  /**
   * Draws the score as 7 digits from right to left, leading zeros included, from a strip of 10
   * equal digit cells. Scores above 9999999 show only their low 7 digits.
   */
  private void drawScore(Graphics g)
  {
    int x = this.width - 12;
    int y = 3;
    int place = 1;
    byte charWidth = (byte)(Level.overlays[4].getWidth() / 10);
    byte charHeight = (byte)Level.overlays[4].getHeight();
    for (int i = 0; i < 7; i++) {
      g.setClip(this.world.level.scrollX + x, this.world.level.scrollY + y, charWidth, charHeight);
      // Digit d = score / place % 10 moves cell d under the clip. For score 1234, place 10 gives
      // 3.
      g.translate(-(this.score / place % 10) * charWidth, 0);
      g.drawImage(Level.overlays[4], this.world.level.scrollX + x, this.world.level.scrollY + y, Graphics.TOP | Graphics.LEFT);
      g.translate(this.score / place % 10 * charWidth, 0);
      x -= charWidth;
      place *= 10;
    }
  }

  /**
   * Draws the result page: the heading from loadMessage, a label, the play time and the score. It
   * restores glyphs at the end, so repeated paints show the same heading.
   */
  private void drawResults(Graphics g) {
    MenuCanvas menu = HelicopterMIDlet.getInstance().menuScreen;
    // The heading is centred at 8 px per glyph and the other lines at 7 px.
    int x = (this.width - this.glyphs.length * 8) / 2;
    int y = (this.height - 13) / 4;

    int[] scoreInChars = new int[7];
    int numDigits = 0;

    // The heading is put back at the end, so a second paint draws it again.
    int[] heading = this.glyphs;

    clearScreen(g);
    g.drawImage(menu.background, 0, 0, Graphics.TOP | Graphics.LEFT);
    menu.drawGlyphs(g, this.glyphs, this.glyphs.length, x, y, 0, false);
    this.glyphs = null;

    this.glyphs = new int[] { 2, 16, 5, 12, 30, 43, 8, 3, 16, 26, 44 };
    menu.drawGlyphs(g, this.glyphs, this.glyphs.length, (this.width - this.glyphs.length * 7) / 2, this.height / 2 - 10, 0, true);
    this.glyphs = null;

    this.glyphs = new int[] { 31, 31, 42, 31, 31, 42, 31, 31 };

    // elapsedTime in whole seconds is reduced in the loop. It is split into hours, minutes and
    // seconds of two glyphs each (31 plus the digit). 3725 s gives 01, 02, 05.
    long seconds = this.elapsedTime / 1000L;

    int div = 3600;

    int timerInd = 0;
    for (int i = 0; i < 3; i++) {
      // Each field takes two glyphs of 31 plus a digit, and glyph 42 separates the fields.
      if (seconds / div < 10L) {
        this.glyphs[timerInd] = 31;
        this.glyphs[(timerInd + 1)] = ((int)(31L + seconds / div));
      } else {
        this.glyphs[timerInd] = ((int)(31L + seconds / div / 10L));

        this.glyphs[(timerInd + 1)] = ((int)(31L + seconds / div % 10L));
      }

      if (i != 2) this.glyphs[(timerInd + 2)] = 42;
      seconds %= div;
      div /= 60;
      timerInd += 3;
    }

    menu.drawGlyphs(g, this.glyphs, this.glyphs.length, (this.width - this.glyphs.length * 7) / 2, this.height / 2 + 22 - 15, 0, true);

    // Score digits are collected least significant first while place <= score. Score 0 keeps one 0
    // digit. Score 305 gives 5, 0, 3, and numDigits is 3.
    int place = 1;
    for (int i = 0; (i < 7) && 
      ((place <= this.score) || (this.score <= 0)); i++) {
      if ((place == 10) && (this.score == 0))
        break;
      scoreInChars[i] = (31 + this.score / place % 10);

      numDigits++;

      place *= 10;
    }

    int[] prefix = { 17, 23, 5, 18, 44, 43 };

    this.glyphs = null;
    this.glyphs = new int[prefix.length + numDigits];
    for (int i = 0; i < this.glyphs.length; i++) {
      // The digits are copied back in reverse after the prefix, so they read most significant
      // first.
      this.glyphs[i] = (i < prefix.length ? prefix[i] : 
        scoreInChars[(numDigits - (i - prefix.length) - 1)]);
    }

    menu.drawGlyphs(g, this.glyphs, this.glyphs.length, (this.width - this.glyphs.length * 7) / 2, this.height / 2 + 44 - 10, 0, true);
    this.glyphs = heading;
  }

  /**
   * Draws the intro page: level title, an extra line after the first stage, the stage number, then
   * the stage text wrapped into lineCount lines.
   */
  private void drawLevelIntro(Graphics g)
  {
    MenuCanvas menu = HelicopterMIDlet.getInstance().menuScreen;
    int charPerLine = (this.width - 20) / 7;
    int length = this.textPages[this.stage].length;
    int[] lineChar = new int[charPerLine];

    clearScreen(g);
    this.glyphs = null;
    this.glyphs = new int[] { 19, 16, 14, 2, 5, 13, 27, 43, 31 };
    // The last glyph becomes the level digit, so level 2 gives 33. Only single-digit levels fit.
    this.glyphs[(this.glyphs.length - 1)] = (31 + this.level);
    menu.drawGlyphs(g, this.glyphs, this.glyphs.length, (this.width - this.glyphs.length * 8) / 2, this.height / 5 - 5, 0, false);
    if (this.stage > 0) {
      this.glyphs = null;
      this.glyphs = new int[] { 7, 0, 4, 0, 13, 8, 5, 43, 2, 26, 15, 14, 11, 
        13, 5, 13, 14 };
      menu.drawGlyphs(g, this.glyphs, this.glyphs.length, (this.width - this.glyphs.length * 7) / 2, this.height / 5 + 24 - 7, 0, true);
    }

    this.glyphs = null;
    this.glyphs = new int[] { 7, 0, 4, 0, 13, 8, 5, 43, 31 };
    // Stages are shown counting from 1, so stage 0 is shown as digit 1.
    this.glyphs[(this.glyphs.length - 1)] = (31 + this.stage + 1);
    menu.drawGlyphs(g, this.glyphs, this.glyphs.length, (this.width - this.glyphs.length * 7) / 2, this.height / 5 + 32, 0, true);

    int counter = 0;
    // The text wraps into lineCount lines of charPerLine glyphs, 11 px apart, and the last line
    // takes what remains.
    for (int j = 0; j < this.lineCount; j++) {
      int ind = 0;
      for (int i = counter; i < (counter + charPerLine < length ? counter + charPerLine : length); i++)
      {
        lineChar[ind] = this.textPages[this.stage][i];
        ind++;
      }
      // Each line draws charPerLine glyphs except the last, which draws length - counter. A page
      // that is an exact multiple of the width ends with an empty line: 44 glyphs at 22 per line
      // give 22, 22 and 0.
      menu.drawGlyphs(g, lineChar, counter + charPerLine < length ? charPerLine : length - counter, 10, this.height / 2 + 11 + j * 11 - 15, 0, true);

      counter += charPerLine;
    }
  }

  /**
   * Fills the whole screen black and then restores the caller's colour.
   */
  public void clearScreen(Graphics g) {
    int col = g.getColor();
    g.setColor(0);
    g.fillRect(0, 0, this.width, this.height);
    g.setColor(col);
  }
}
