/*
 * Walks the game through its stages with Host.nextStage, which clears a stage by marking its
 * targets destroyed, and checks the stage and level counters and the score at the end of level 1.
 * Two later stages are checked too: a helicopter that must keep flying while debris piles up, and
 * level 3 tanks that close in and fire.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StagesTest {
    @Test
    public void clearingStagesShowsTheNextIntroAndClearingLevelOneLoadsLevelTwo() {
        GameScreen game = Host.newGame();
        // Clears of stages 0 to 2 step level 1 to stages 1 to 3; the fourth clear ends level 1,
        // and after its result the load of level 2 sets stage to 0 with a single text page.
        for (int stage = 1; stage <= 3; stage++) {
            Host.nextStage(game);
            assertEquals(1, game.level);
            assertEquals(stage, game.stage);
        }
        Host.clearStage(game);
        Host.nextLevel(game);
        // the gun 15, the convoy 2 x 20, the helicopter 35, the hangar and the base 10 each
        assertEquals(110, game.score);
        assertEquals(0, game.stage);
        assertEquals(1, game.textPages.length);
    }

    @Test
    public void theStageTwoHelicopterFliesOnOverDebris() {
        GameScreen game = Host.newGame();
        // Two clears reach stage 2, where actors[3] is the type 9 helicopter.
        Host.nextStage(game);
        Host.nextStage(game);
        Actor helicopter = game.world.actors[3];
        assertEquals(9, helicopter.type);
        int x = helicopter.posX;
        // more debris than there are sprites, so a debris index read as a sprite's is out of range
        Host.locked(() -> {
            for (int i = 0; i < 8; i++) {
                game.spawnDebris(false, true, 1200 + 20 * i, 50);
            }
        });
        // It passes only if the helicopter moves more than 10 px right after the eight pieces of
        // debris are spawned.
        Host.waitFor("the helicopter flies on", () -> helicopter.posX > x + 10);
    }

    @Test
    public void theLevelThreeTanksChaseThePlayerAndFire() {
        GameScreen game = Host.newGame();
        // Six clears: four finish level 1, one finishes level 2's single stage, and one clears
        // level 3's stage 0, giving level 3 stage 1.
        for (int stage = 0; stage < 6; stage++) {
            Host.nextStage(game);
        }
        assertEquals(3, game.level);
        assertEquals(1, game.stage);
        // targetIndices[0] picks the stage's first target in actors, a type 8 tank; its distance
        // to the player, |dx| + |dy|, must drop by more than 20.
        Actor tank = game.world.actors[game.targetIndices[0]];
        Chaser player = game.world.player;
        assertEquals(8, tank.type);
        int distance = Math.abs(tank.posX - player.posX) + Math.abs(tank.posY - player.posY);
        Host.waitFor("the tank closes in", () -> Math.abs(tank.posX - player.posX) + Math.abs(tank.posY - player.posY) < distance - 20);
        Host.waitFor("a burst", () -> Bullet.activeCount > 0);
    }
}
