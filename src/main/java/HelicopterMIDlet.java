import com.siemens.mp.game.Light;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HelicopterMIDlet extends MIDlet {
    
    public Display display;
    public MenuCanvas menuScreen;
    public GameScreen gameScreen;
    public LevelCanvas levelScreen;
    /**
     * Static handle set by the constructor; Actor and LevelCanvas reach display and menuScreen
     * through getInstance(), which returns null until this MIDlet has been constructed.
     */
    private static HelicopterMIDlet instance;
    
    /** 
     * The constructor.  Do not perform any game initialization in the 
     * constructor. 
     */
    public HelicopterMIDlet() 
    {
        // Only records the instance: display is fetched in startApp, so it stays null until
        // startApp has run.
        instance = this;
}
    
    /** Returns an instance of the HelicopterMIDlet. */
    public static HelicopterMIDlet getInstance()
    {
        return instance;
    }
    
    /** Exits the game. */
    public void exitGame()
    {
        destroyApp(true);
    }
    
    /** 
     * Starts a new game, releasing the running one first. 
     */
    public void showGame()
    {
        //if the game is already running, release its resources
        if(gameScreen != null)
        {
            // The old game is stopped and its world cleared before the reference is dropped.
            releaseGame();
            gameScreen = null;
        }
        //create and show the game
        gameScreen = new GameScreen();
        display.setCurrent(gameScreen);
    }
    
    /**
     * Returns to the paused game, if there is one. 
     */
    public void resumeGame() 
    {
        if(gameScreen != null)
        {
            // pauseApp does the reverse: it sets ready true and marks the images unloaded. Both
            // change ready while holding the gameScreen monitor.
            gameScreen.world.level.setImagesLoaded(true);
            synchronized(gameScreen)
            {
                gameScreen.ready = false;
            }
            display.setCurrent(gameScreen);
        }
    }
    
    /**
     * Shows the high score entry or list. 
     */
    public void showLevel(int score) 
    {
        // -1 keeps the paused game so resumeGame can still return to it. Any other value drops the
        // game reference here without calling releaseGame.
        if(score != -1 && gameScreen != null)
        {
            gameScreen = null;
        }

        levelScreen = new LevelCanvas(score);
        display.setCurrent(levelScreen);
    }
    
    /**
     * Releases the resources used by the game.
     */
    public void releaseGame()
    {
        Level level;
        
        if(gameScreen != null)
        {
            // The world must still be set at this point, because its level is dereferenced without
            // a null check.
            gameScreen.stop();
            if(gameScreen.world != null)
            {
                gameScreen.world.level.setImagesLoaded(false);
                level = gameScreen.world.level;
                level.background = null;
                gameScreen.world.level = null;
                gameScreen.world.spriteCache.explosionImage = null;
                gameScreen.world.spriteCache.bulletImage = null;
                gameScreen.world.spriteCache.flameImage = null;
                gameScreen.world.player = null;
                // Each vector is emptied before it is dropped, so nothing still holding it keeps
                // the bullets reachable.
                gameScreen.world.spriteCache.activeBullets.removeAllElements();

                gameScreen.world.spriteCache.activeBullets = null;
                gameScreen.world.spriteCache.deadBullets.removeAllElements();
                gameScreen.world.spriteCache.deadBullets = null;
                gameScreen.world.spriteCache = null;
                gameScreen.world.actors = null;
                gameScreen.world.sprites = null;
                gameScreen.world.roadPieces = null;
                gameScreen.world.map.removeAllElements();
                gameScreen.world.map = null;
                if (gameScreen.world.lanes != null)
                {
                    for(int i = 0; i < gameScreen.world.lanes.length; i++)
                    {
                        gameScreen.world.lanes[i] = null;
                    }
                    gameScreen.world.lanes = null;
                }
                gameScreen.world = null;
            }
        }
        // Only a request, made after every reference above has been cleared.
        System.gc();
    }

    /**
     * Called by the MIDlet.startApp method.  Turns on the light and shows
     * the menu screen.
     */
    public void startApp() 
    {
        if(menuScreen == null)
        {
            menuScreen = new MenuCanvas();
        }
        //turn on device light
        Light.setLightOn();
        //get the display
        display = Display.getDisplay(this);
        //set the current to the menu screen
        display.setCurrent(menuScreen);
    }
    
    /**
     * Called by the MIDlet.pauseApp method.  Pauses the running game.
     */
    public void pauseApp() 
    {
        if(gameScreen != null)
        {
            synchronized(gameScreen)
            {
                gameScreen.ready = true;
            }
            // Assumes a running game always has a world with a level.
            gameScreen.world.level.setImagesLoaded(false);
        }
        // Assumes startApp has already created menuScreen.
        menuScreen.setSplashMode(true);
        display.setCurrent(menuScreen);
    }

    /**
     * Destroys the running game and MIDlet.
     */
    public void destroyApp(boolean unconditional) 
    {
        // releaseGame copes with a null gameScreen, so this also works from the menu.
        releaseGame();
        gameScreen = null;
        menuScreen = null;
        levelScreen = null;
        notifyDestroyed();
    }
}
