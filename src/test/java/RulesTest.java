/*
 * Checks single rules of the game, some on objects built alone and some on the level 1 game that
 * play() starts once before the tests and then shares among them. The score store's ranking, level
 * 1's lane on load, direction sectors and turning, box collision, level bounds, shot removal and
 * drawing each get one test. Tests on the shared game work inside Host.locked, and the tests that
 * spawn shots end with Bullet's static list empty, since the shot test expects a count of 0 at its
 * start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    /**
     * Set once by play() and shared by every test, so each test must leave it in play.
     */
    private static GameScreen game;

    @BeforeClass
    public static void play() {
        game = Host.newGame();
    }

    @Test
    public void highScoresRankByScoreThenByTheSixFieldsWithFortyThreeFirst() throws Exception {
        HighScoreStore store = new HighScoreStore();
        // Resetting first keeps earlier rows out of the ranking.
        store.reset();
        store.writeRecord(new int[] {1, 1, 1, 1, 1, 1, 30}, -1);
        store.writeRecord(new int[] {5, 0, 0, 0, 0, 0, 40}, -1);
        store.writeRecord(new int[] {2, 2, 2, 2, 2, 2, 50}, -1);
        // Among the three rows scoring 40, the one whose first field is 43 ranks first, and then 3
        // comes before 5.
        store.writeRecord(new int[] {43, 9, 0, 0, 0, 0, 40}, -1);
        store.writeRecord(new int[] {3, 0, 0, 0, 0, 0, 40}, -1);
        int[][] table = store.loadScores();
        assertArrayEquals(new int[] {2, 2, 2, 2, 2, 2, 50}, table[0]);
        assertArrayEquals(new int[] {43, 9, 0, 0, 0, 0, 40}, table[1]);
        assertArrayEquals(new int[] {3, 0, 0, 0, 0, 0, 40}, table[2]);
        assertArrayEquals(new int[] {5, 0, 0, 0, 0, 0, 40}, table[3]);
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 30}, table[4]);
        // readScore(1) gives 50, the score of table[0].
        assertEquals(50, store.readScore(1));
        // After a reset the table holds 11 identical default rows, each with score 0.
        store.reset();
        table = store.loadScores();
        assertEquals(11, table.length);
        for (int[] row : table) {
            assertArrayEquals(new int[] {15, 19, 17, 18, 14, 43, 0}, row);
        }
    }

    @Test
    public void levelOneLoadsItsLaneSortedAndSpacedOnTheRoadWithFourPages() {
        Host.locked(() -> {
            assertEquals(4, game.textPages.length);
            // Level 1 has 35 road pieces and one lane of two actors; the lane lists them by posX,
            // 400 then 438, and each is on the path in state 5.
            assertEquals(35, game.world.roadPieces.length);
            assertEquals(1, game.world.lanes.length);
            int[] lane = game.world.lanes[0];
            assertEquals(2, lane.length);
            Actor first = game.world.actors[lane[0]];
            Actor second = game.world.actors[lane[1]];
            assertEquals(400, first.posX);
            assertEquals(438, second.posX);
            for (Actor actor : new Actor[] {first, second}) {
                assertEquals(5, actor.state);
                assertTrue(actor.onPath);
            }
        });
    }

    @Test
    public void directionToSplitsTheCircleIntoEightSectorsAndTurnWraps() {
        // From (100, 100), direction 0 points left and the numbers run through up (2), right (4)
        // and down (6); on screen, with y growing down, that is clockwise. Sector edges sit at
        // 22.5 degrees: to (0, 59) the offset is -100, -41, and 41/100 is below tan 22.5 (about
        // 0.414), giving 0, while (0, 58) gives 1. Likewise 241/100 is below tan 67.5 (about
        // 2.414), giving 1, and 242/100 gives 2. The actor's own point gives 6.
        Actor actor = new Actor();
        actor.setPosition(100, 100);
        int[][] targets = {
            {50, 100, 0}, {50, 50, 1}, {100, 50, 2}, {150, 50, 3}, {150, 100, 4}, {150, 150, 5},
            {100, 150, 6}, {50, 150, 7}, {0, 59, 0}, {0, 58, 1}, {0, -141, 1}, {0, -142, 2},
            {110, 0, 2}, {90, 200, 6}, {100, 100, 6}};
        for (int[] target : targets) {
            assertEquals("to " + target[0] + "," + target[1], target[2], actor.directionTo(target[0], target[1]));
        }
        // turn(true) counts down, wrapping 0 to 7; turn(false) counts up, wrapping 7 to 0.
        actor.setDirection((byte) 0);
        actor.turn(true);
        assertEquals(7, actor.direction);
        actor.turn(false);
        assertEquals(0, actor.direction);
        actor.turn(false);
        assertEquals(1, actor.direction);
    }

    @Test
    public void spritesCollideOnlyWhenTheirPaddedBoxesOverlap() {
        // Two 10x10 boxes at x 0 and 10 only touch, and touching is not a collision; at (9, 9)
        // they share one pixel and collide either way round.
        Sprite a = new Sprite();
        a.setSize(10, 10);
        Sprite b = new Sprite();
        b.setSize(10, 10);
        b.setPosition(10, 0);
        assertFalse(a.collidesWith(b));
        assertFalse(b.collidesWith(a));
        b.setPosition(9, 9);
        assertTrue(a.collidesWith(b));
        assertTrue(b.collidesWith(a));
        b.setPosition(0, 10);
        assertFalse(a.collidesWith(b));
        b.setPosition(8, 0);
        // With b at x 8 the boxes overlap by 2 px, and a padding of 2 in a's third slot is enough
        // to cancel it, from both sides of the call.
        a.setPadding((byte) 0, (byte) 0, (byte) 2, (byte) 0);
        assertFalse(a.collidesWith(b));
        assertFalse(b.collidesWith(a));
    }

    @Test
    public void isInsideLetsABoxOverhangTheLevelByItsOffsets() {
        Level level = game.world.level;
        assertEquals(2000, level.levelWidth);
        assertEquals(400, level.levelHeight);
        assertTrue(level.isInside(-5, 0, 10, 10, 5, 5));
        assertFalse(level.isInside(-6, 0, 10, 10, 5, 5));
        assertTrue(level.isInside(1995, 395, 10, 10, 5, 5));
        assertFalse(level.isInside(1996, 0, 10, 10, 5, 5));
        assertFalse(level.isInside(0, 396, 10, 10, 5, 5));
        assertTrue(level.isInside(10, 10, 35, 35, -10, -10));
        assertFalse(level.isInside(9, 10, 35, 35, -10, -10));
    }

    @Test
    public void aShotThatLeavesTheLevelIsRemoved() {
        // A one-element array carries the shot out of the lambda, which cannot assign a local.
        Bullet[] inside = new Bullet[1];
        Host.locked(() -> {
            // activeCount and activeBullets are static, so this needs no other shot live when it
            // starts.
            assertEquals(0, Bullet.activeCount);
            // The shot at (-50, -50) is outside the level and goes on a following tick, while the
            // shot at (1000, 200) stays until it has spent its range.
            game.world.spriteCache.spawn(-50, -50, (byte) 0, (byte) 0, false, (byte) 120, (byte) 0);
            game.world.spriteCache.spawn(1000, 200, (byte) 2, (byte) 0, false, (byte) 120, (byte) 0);
            inside[0] = (Bullet) Bullet.activeBullets.lastElement();
        });
        Host.waitFor("the shot outside to go", () -> Bullet.activeCount < 2);
        Host.locked(() -> {
            assertEquals(1, Bullet.activeCount);
            // The survivor is now the first element, so removal closes the gap in activeBullets.
            assertSame(inside[0], Bullet.activeBullets.elementAt(0));
        });
        Host.waitFor("the other shot to spend its range", () -> Bullet.activeCount == 0);
    }

    @Test
    public void playDrawsTheLiveRocketsAndTheHud() {
        // Paints the whole screen into an offscreen image of the game's size and reads single
        // pixels back with getRGB.
        Image screen = Image.createImage(game.width, game.height);
        int[] rocket = new int[1];
        int[] digit = new int[1];
        Host.locked(() -> {
            Level level = game.world.level;
            // Spawning relative to scrollX and scrollY puts the shot at screen point (40, 60)
            // wherever the view is, and the pixel at (43, 63) falls on it.
            game.world.spriteCache.spawn(level.scrollX + 40, level.scrollY + 60, (byte) 0, (byte) 0, true, (byte) 80, (byte) 100);
            try {
                game.paint(screen.getGraphics());
            } finally {
                Bullet.activeBullets.removeAllElements();
                Bullet.activeCount = 0;
            }
        });
        screen.getRGB(rocket, 0, 1, 43, 63, 1, 1);
        screen.getRGB(digit, 0, 1, game.width - 10, 5, 1, 1);
        // getRGB returns ARGB values, so the mask drops alpha before the rocket's colour and the
        // HUD digit's white near the top right are compared.
        assertEquals(0xE6E63C, rocket[0] & 0xFFFFFF);
        assertEquals(0xFFFFFF, digit[0] & 0xFFFFFF);
    }
}
