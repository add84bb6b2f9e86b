/*
 * Boots the host and checks its first screen, the menu canvas in state 0 with its logo loaded, and
 * that key -1 moves it to state -1 with its background loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheLogoAndMinusOneOpensTheMenu() {
        HelicopterMIDlet midlet = Host.boot();
        assertSame(midlet.menuScreen, Host.current());
        assertEquals(0, midlet.menuScreen.state);
        assertNotNull(midlet.menuScreen.logo);
        Host.key(-1);
        assertEquals(-1, midlet.menuScreen.state);
        assertNotNull(midlet.menuScreen.background);
    }
}
