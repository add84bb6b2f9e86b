import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void quitReleasesTheGameAndMinusFourOnTheLogoEndsTheMidlet() {
        GameScreen game = Host.newGame();
        MenuCanvas menu = Host.toMenu();
        Host.select(5);
        Host.key(-1);
        assertEquals(0, menu.state);
        assertNull(game.world);
        HelicopterMIDlet midlet = Host.midlet();
        // The host stops the MIDlet's event queue on destroy, so this key is sent without waiting.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-4);
        Host.waitFor("the MIDlet ends", () -> midlet.menuScreen == null);
        assertNull(midlet.gameScreen);
    }
}
