/*
 * Checks the menu's key handling from the menu list that Host.toMenu reaches, where menu.state is
 * -1: moving the pointer over its six items, and opening and leaving the score table, the controls
 * screen and the contact screen. Private fields such as selectedIndex, cursorIndex and scoreList
 * are read by reflection to see what each screen shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    @Test
    public void twoAndEightMoveThePointerAndWrap() {
        MenuCanvas menu = Host.toMenu();
        Host.select(0);
        // From item 0, key 50 (the 2 key) wraps up to the last item, 5, and key 56 (the 8 key)
        // then wraps back to 0 and on to 1.
        Host.key(50);
        assertEquals(5, Host.number(menu, "selectedIndex"));
        Host.key(56);
        assertEquals(0, Host.number(menu, "selectedIndex"));
        Host.key(56);
        assertEquals(1, Host.number(menu, "selectedIndex"));
    }

    @Test
    public void theHighScoreTableScrollsClearsAndGoesBack() throws Exception {
        MenuCanvas menu = Host.toMenu();
        // A row scoring 50 outranks any lower score, so it shows as row 0 of scoreList, with the
        // score in field 6.
        new HighScoreStore().writeRecord(new int[] {1, 2, 3, 4, 5, 6, 50}, -1);
        Host.select(2);
        Host.key(-1);
        assertTrue(Host.current() instanceof LevelCanvas);
        LevelCanvas table = (LevelCanvas) Host.current();
        assertEquals(1, Host.number(table, "state"));
        assertEquals(50, ((int[][]) Host.field(table, "scoreList"))[0][6]);
        // Each key 56 moves the table cursor down one row; after eight presses it stops at the
        // last row from which a full page still fits, scoreList.length - 1 - rowsPerPage, and key
        // 50 moves it back up one.
        Host.key(56);
        Host.key(56);
        assertEquals(2, Host.number(table, "cursorIndex"));
        for (int i = 0; i < 6; i++) {
            Host.key(56);
        }
        int last = ((int[][]) Host.field(table, "scoreList")).length - 1 - Host.number(table, "rowsPerPage");
        assertEquals(last, Host.number(table, "cursorIndex"));
        Host.key(50);
        assertEquals(last - 1, Host.number(table, "cursorIndex"));
        // Key -4 clears the table, so the top row's score reads 0.
        Host.key(-4);
        assertEquals(0, ((int[][]) Host.field(table, "scoreList"))[0][6]);
        // Key -1 goes back to the menu and releases the table screen, leaving levelScreen null.
        Host.key(-1);
        assertSame(menu, Host.current());
        assertNull(Host.midlet().levelScreen);
    }

    @Test
    public void theControlsScreenOpensAndAnyKeyGoesBack() {
        MenuCanvas menu = Host.toMenu();
        // Item 3 opens the screen held as menu state 2 and item 4 the one held as state 1; any
        // key, 53 or 49 here, returns the state to -1, the list.
        Host.select(3);
        Host.key(-1);
        assertEquals(2, menu.state);
        Host.key(53);
        assertEquals(-1, menu.state);
    }

    @Test
    public void theContactScreenOpensAndAnyKeyGoesBack() {
        MenuCanvas menu = Host.toMenu();
        Host.select(4);
        Host.key(-1);
        assertEquals(1, menu.state);
        Host.key(49);
        assertEquals(-1, menu.state);
    }
}
