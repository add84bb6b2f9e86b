import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots MicroEmulator's headless host once per JVM (Surefire gives each test class its own), sends
 * keys the way the device does and waits for the game thread, which runs in real time.
 */
final class Host {
    private static boolean booted;

    private Host() {
    }

    static synchronized HelicopterMIDlet boot() {
        if (!booted) {
            booted = true;
            Thread host = new Thread(() -> Headless.main(new String[] {
                    "--rms", "memory", "--appclassloader", "system", "HelicopterMIDlet"}));
            host.setDaemon(true);
            host.start();
            waitFor("the first screen", () -> midlet() != null && midlet().display != null
                    && midlet().display.getCurrent() != null);
        }
        return midlet();
    }

    static HelicopterMIDlet midlet() {
        return HelicopterMIDlet.getInstance();
    }

    static Displayable current() {
        return midlet().display.getCurrent();
    }

    static GameScreen game() {
        return midlet() == null ? null : midlet().gameScreen;
    }

    /** Queues the key as the device does and returns once the screen has handled it. */
    static void key(int code) {
        CountDownLatch handled = new CountDownLatch(1);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        // Two hops, so a screen that the key set current is shown too (setCurrent queues it).
        midlet().display.callSerially(() -> midlet().display.callSerially(handled::countDown));
        try {
            if (!handled.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("key " + code + " not handled");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a step with the game thread held between two ticks, so what it places stays placed. */
    static void locked(Runnable step) {
        GameScreen game = game();
        synchronized (game != null ? (Object) game : Host.class) {
            step.run();
        }
    }

    /** Polls the condition, between two ticks of the game thread, until it holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        boolean[] met = new boolean[1];
        while (true) {
            locked(() -> met[0] = condition.getAsBoolean());
            if (met[0]) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(2);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a private field that a screen keeps to itself, to see what it shows. */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int number(Object owner, String name) {
        return ((Number) field(owner, name)).intValue();
    }

    /** Presses -1 until the menu shows: it leaves the logo, a table, an intro, play or a result. */
    static MenuCanvas toMenu() {
        boot();
        for (int i = 0; i < 60; i++) {
            MenuCanvas menu = midlet().menuScreen;
            if (current() == menu && menu.state == -1) {
                return menu;
            }
            key(-1);
            pause(120);
        }
        throw new AssertionError("the menu did not show");
    }

    /** Moves the menu pointer down to the item. */
    static void select(int item) {
        MenuCanvas menu = midlet().menuScreen;
        for (int i = 0; i < 6 && number(menu, "selectedIndex") != item; i++) {
            key(56);
        }
    }

    /** Starts a new game from the menu and plays from the level 1 intro. */
    static GameScreen newGame() {
        toMenu();
        select(0);
        key(-1);
        waitFor("the level 1 intro", () -> game() != null && current() == game() && game().ready);
        GameScreen game = game();
        key(53);
        waitFor("play", () -> !game.ready);
        return game;
    }

    /** Destroys what the current stage's rules count (houses aside), as shots at value 0 do. */
    static void clearStage(GameScreen game) {
        locked(() -> {
            for (Actor actor : game.world.actors) {
                if (actor != null && actor.anchor == game.stage && actor.state < 8) {
                    actor.state = 8;
                }
            }
            for (Sprite sprite : game.world.sprites) {
                if (sprite != null && sprite.anchor == game.stage && sprite.type != 2 && sprite.state < 8) {
                    sprite.state = 8;
                }
            }
        });
    }

    /** From a won level's result, a key on its first lap loads the next level and shows its intro. */
    static void nextLevel(GameScreen game) {
        int level = game.level;
        // The result shows from transition 5, and the key comes on that first lap.
        waitFor("the result", () -> number(game, "transition") >= 5);
        // The key comes while a tick holds the game: the level load waits for the tick to end, so
        // the tick never meets a half-loaded level.
        locked(() -> {
            if (number(game, "transition") != 5) {
                throw new AssertionError("the key missed the result's first lap");
            }
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(53);
            pause(30);
            if (game.level != level) {
                throw new AssertionError("the key loaded the next level during a tick");
            }
        });
        waitFor("the next level's intro", () -> game.level == level + 1 && game.ready);
    }

    /** Clears the stage in play and plays the next stage, or the next level after the result. */
    static void nextStage(GameScreen game) {
        int stage = game.stage;
        clearStage(game);
        if (stage == game.textPages.length - 1) {
            nextLevel(game);
        } else {
            waitFor("the next stage's intro", () -> game.stage == stage + 1 && game.ready);
        }
        key(53);
        waitFor("play", () -> !game.ready);
    }
}
