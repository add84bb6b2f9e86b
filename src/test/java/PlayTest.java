/*
 * Plays level 1 and checks what the player sees and does: the intro, flight and scrolling, shots
 * and their damage, the clips that play, the stage intro again, pausing through the menu, and
 * saving a score after a loss. Most tests start from Host.newGame, move actors only inside
 * Host.locked so a tick cannot act on a half-placed scene, and wait for the real-time game thread
 * instead of stepping it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PlayTest {
    /** Puts the anti-air gun 30 px above the player, who faces up from the start. */
    private static Actor gunAbovePlayer(GameScreen game) {
        // The gun must be actors[0] with type 10 before it is moved, so a change in level 1's
        // actor order fails here instead of in a later wait.
        Actor gun = game.world.actors[0];
        assertEquals(10, gun.type);
        Host.locked(() -> gun.setPosition(game.world.player.posX + 7, game.world.player.posY - 50));
        return gun;
    }

    @Test
    public void newGameShowsTheLevelOneIntroAndAKeyStartsPlay() {
        Host.toMenu();
        Host.select(0);
        Host.key(-1);
        Host.waitFor("the intro", () -> Host.game() != null && Host.game().ready);
        GameScreen game = Host.game();
        assertSame(game, Host.current());
        assertEquals(1, game.level);
        assertEquals(0, game.stage);
        // textPages.length is the level's stage count, as Host.nextStage treats it; level 1 has
        // four.
        assertEquals(4, game.textPages.length);
        // Key 56 starts play from the intro as well, not only key 53 that Host.newGame uses.
        Host.key(56);
        Host.waitFor("play", () -> !game.ready);
    }

    @Test
    public void flyingMovesThePlayerAndScrollsTheViewInsideTheLevel() {
        GameScreen game = Host.newGame();
        Chaser player = game.world.player;
        int y = player.posY;
        int scrollY = game.world.level.scrollY;
        // Key 50 flies the player up, and the view scrolls with it, so both posY and scrollY fall.
        Host.key(50);
        Host.waitFor("the player flies up", () -> player.posY < y - 20 && game.world.level.scrollY < scrollY);
        Host.key(54);
        assertEquals(3, player.direction);
        Host.key(52);
        assertEquals(2, player.direction);
        // With the player at y 12 and the view at its top, the check below shows the player kept
        // at y 10 or lower and the view not scrolled past 0.
        Host.locked(() -> {
            player.posY = 12;
            game.world.level.scrollY = 0;
        });
        // The first wait makes sure the clock runs before from is read; the second then lets at
        // least 900 more of elapsedTime pass.
        Host.waitFor("ten laps", () -> Host.number(game, "elapsedTime") > 0);
        long from = Host.number(game, "elapsedTime");
        Host.waitFor("ten laps", () -> Host.number(game, "elapsedTime") >= from + 900);
        Host.locked(() -> {
            assertTrue(player.posY >= 10);
            assertEquals(0, game.world.level.scrollY);
        });
    }

    @Test
    public void burstsThatHitTheGunTakeItsValueAndDestroyingItScores() {
        GameScreen game = Host.newGame();
        Actor gun = gunAbovePlayer(game);
        // One burst of key 53 hits the gun until its value is 1, which does not destroy it, so the
        // score stays 0.
        Host.key(53);
        Host.waitFor("three hits", () -> gun.value == 1);
        assertEquals(0, game.score);
        Chaser player = game.world.player;
        // A new burst is accepted only once fireDelay ms have passed since lastFireTime, so the
        // test waits that out before pressing key 53 again.
        Host.waitFor("the fire delay", () -> System.currentTimeMillis() > player.lastFireTime + player.fireDelay);
        Host.key(53);
        // Destroying the gun scores 15, and at that moment one bullet is still active; the gun's
        // slot empties only later.
        Host.waitFor("the gun's wreck scores", () -> game.score == 15);
        Host.locked(() -> assertEquals(1, game.world.level.bullets.size()));
        Host.waitFor("the gun is removed", () -> game.world.actors[0] == null);
    }

    /** Counts the clips that the phone's player (the stand-in) has played. */
    private static int clips(ByteArrayOutputStream printed) {
        // With limit -1, split keeps trailing empty pieces, so n matches give n + 1 pieces even
        // when the text ends with the phrase.
        return printed.toString().split("the phone plays audio/amr", -1).length - 1;
    }

    @Test
    public void aBurstPlaysTheShotClipAndARocketsBlastTheCrashClip() {
        GameScreen game = Host.newGame();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped for an autoflushing buffer so the player's printed lines can be
        // counted; finally restores it even when a wait times out.
        System.setOut(new PrintStream(printed, true));
        try {
            Host.key(53);
            // the game's listener closes the finished clip and empties its slot
            Host.waitFor("the shot clip", () -> clips(printed) == 1 && game.musicPlayer == null);
            Host.waitFor("a full gauge", () -> Host.number(game, "fireCharge") >= 30);
            // Key 51 fires the rocket once fireCharge reaches 30; its blast clip goes through
            // sfxPlayer, as the shot clip went through musicPlayer.
            Host.key(51);
            Host.waitFor("the crash clip", () -> clips(printed) == 2 && game.sfxPlayer == null);
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void anEnemyShotTakesThePlayersValueAndStartsTheVibration() {
        GameScreen game = Host.newGame();
        gunAbovePlayer(game);
        Chaser player = game.world.player;
        // The gun placed above fires at the player; one hit takes exactly 1 from a value of 80 and
        // sets vibrationTimer to 1.
        Host.waitFor("a hit", () -> player.value < 80);
        Host.locked(() -> {
            assertEquals(79, player.value);
            assertEquals(1, player.vibrationTimer);
        });
    }

    @Test
    public void minusFourShowsTheStageIntroAgain() {
        GameScreen game = Host.newGame();
        // Key -4 during play brings back the current stage's intro without changing the stage.
        Host.key(-4);
        Host.waitFor("the intro", () -> game.ready);
        assertEquals(0, game.stage);
        Host.key(53);
        Host.waitFor("play", () -> !game.ready);
    }

    @Test
    public void pauseShowsTheMenuAndResumeReturnsToTheSameGame() {
        GameScreen game = Host.newGame();
        Chaser player = game.world.player;
        int x = player.posX;
        int y = player.posY;
        // Key -1 pauses: the menu shows, the game is set ready and the static Level.sprites is
        // released.
        Host.key(-1);
        assertSame(Host.midlet().menuScreen, Host.current());
        assertTrue(game.ready);
        assertNull(Level.sprites);
        // Item 1 resumes the same GameScreen with the same player at the same spot, reloads
        // Level.sprites and clears ready.
        Host.select(1);
        Host.key(-1);
        assertSame(game, Host.current());
        assertSame(player, game.world.player);
        assertEquals(x, player.posX);
        assertEquals(y, player.posY);
        assertTrue(Level.sprites != null && !game.ready);
    }

    @Test
    public void afterALossTheEntryIsSavedAndShowsInTheTable() {
        GameScreen game = Host.newGame();
        gunAbovePlayer(game);
        // With value 1 and the gun firing from above, one hit loses the game, and the score of 120
        // is what gets saved.
        Host.locked(() -> {
            game.score = 120;
            game.world.player.value = 1;
        });
        // The loss releases the world, so world turns null.
        Host.waitFor("the loss", () -> game.world == null);
        // Key 53 leaves the result for the name entry, LevelCanvas state 0.
        Host.key(53);
        assertTrue(Host.current() instanceof LevelCanvas);
        LevelCanvas entry = (LevelCanvas) Host.current();
        assertEquals(0, Host.number(entry, "state"));
        // Keys 50, 54 and 50 change the entry's fields, and key -1 saves the row and shows the
        // table, state 1; the saved row is the six fields followed by the score, 120.
        Host.key(50);
        Host.key(54);
        Host.key(50);
        Host.key(-1);
        assertEquals(1, Host.number(entry, "state"));
        int[][] table = (int[][]) Host.field(entry, "scoreList");
        assertEquals("[3, 1, 17, 30, 43, 43, 120]", java.util.Arrays.toString(table[0]));
        // Once the table shows, the game is released and gameScreen is null.
        assertNull(Host.game());
    }
}
