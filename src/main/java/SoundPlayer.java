import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays one clip on its own thread. Shot clips use the game's musicPlayer slot and crash clips use
 * sfxPlayer.
 */
public class SoundPlayer extends Thread implements Runnable {
   private static InputStream shotStream;
   private static InputStream crashStream;
   private GameScreen game;
   private boolean isShot;

   public SoundPlayer(boolean isShot) {
      // The clip this player plays is reopened on every construction and stored in a static field
      // shared by all instances.
      if(isShot) {
         shotStream = this.getClass().getResourceAsStream("/shot.amr");
      } else {
         crashStream = this.getClass().getResourceAsStream("/crash.amr");
      }
      this.game = GameScreen.getInstance();
      this.isShot = isShot;
   }

   public void run() {
      try {
         PlayerListener listener = new PlayerListener() {
            // At end of media the finished player is closed and its slot is set back to null.
            // Callers test that slot for null before starting another clip.
            public void playerUpdate(Player player, String event, Object data) {
               if(event == PlayerListener.END_OF_MEDIA) {
                  try {
                     if(player == SoundPlayer.this.game.musicPlayer) {
                        SoundPlayer.this.game.musicPlayer.close();
                        SoundPlayer.this.game.musicPlayer = null;
                     } else if(player == SoundPlayer.this.game.sfxPlayer) {
                        SoundPlayer.this.game.sfxPlayer.close();
                        SoundPlayer.this.game.sfxPlayer = null;
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

            }
         };
         // The listener is added before start so the end of media reaches it. On a failure that
         // sound just does not play: its player is closed and its slot set back to null.
         if(this.isShot) {
            this.game.musicPlayer = Manager.createPlayer(shotStream, "audio/amr");
            this.game.musicPlayer.realize();
            this.game.musicPlayer.prefetch();
            this.game.musicPlayer.addPlayerListener(listener);
            this.game.musicPlayer.start();
         } else {
            this.game.sfxPlayer = Manager.createPlayer(crashStream, "audio/amr");
            this.game.sfxPlayer.realize();
            this.game.sfxPlayer.prefetch();
            this.game.sfxPlayer.addPlayerListener(listener);
            this.game.sfxPlayer.start();
         }
      } catch (Exception e) {
         Player failed = this.isShot ? this.game.musicPlayer : this.game.sfxPlayer;
         if(failed != null) {
            failed.close();
         }
         if(this.isShot) {
            this.game.musicPlayer = null;
         } else {
            this.game.sfxPlayer = null;
         }
      }

   }
}
