/*
 * Plays through Host and checks three ways a level is lost. Each test sets up the losing state
 * under Host.locked, so no tick runs mid-step, and then waits for the private field transition to
 * turn negative, which marks the failure screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LossRulesTest {
    @Test
    public void theConvoyPastTheLeftEdgeLosesTheLevel() {
        GameScreen game = Host.newGame();
        Host.nextStage(game);
        // lanes[0][0] holds an index into actors, so this moves the first actor of the first lane,
        // the convoy of stage 1, to x -30, left of the level's edge, and the next tick sees it
        // there.
        Host.locked(() -> game.world.actors[game.world.lanes[0][0]].posX = -30);
        Host.waitFor("the failure screen", () -> Host.number(game, "transition") < 0);
    }

    @Test
    public void aRocketThatDestroysTheProtectedHouseLosesTheLevel() {
        GameScreen game = Host.newGame();
        Sprite house = game.world.sprites[0];
        assertEquals(2, house.type);
        Chaser player = game.world.player;
        // Placing the house 12 px right of and 50 px above the player puts it in the path of the
        // rocket that key 51 fires once fireCharge reaches 30.
        Host.locked(() -> house.setPosition(player.posX + 12, player.posY - 50));
        Host.waitFor("a full gauge", () -> Host.number(game, "fireCharge") >= 30);
        Host.key(51);
        Host.waitFor("the failure screen", () -> Host.number(game, "transition") < 0);
        // The destroyed house empties its slot, and the score stays at 0.
        assertNull(game.world.sprites[0]);
        assertEquals(0, game.score);
    }

    @Test
    public void levelThreeTakesScoreForBuildingsAndFloorsItAtZero() {
        GameScreen game = Host.newGame();
        // Five clears from level 1 stage 0: four finish level 1's four stages, and the fifth
        // finishes level 2's single stage, so play is at level 3.
        for (int stage = 0; stage < 5; stage++) {
            Host.nextStage(game);
        }
        assertEquals(3, game.level);
        Sprite house = game.world.sprites[1];
        assertEquals(2, house.type);
        // current3.map has no base or hangar, so its house is made one
        Host.locked(() -> {
            // Starting from 5 means the building's penalty would take the score below zero, so an
            // exact 0 afterwards shows the floor.
            game.score = 5;
            house.type = 1;
            house.state = 8;
        });
        Host.waitFor("the failure screen", () -> Host.number(game, "transition") < 0);
        assertEquals(0, game.score);
    }
}
