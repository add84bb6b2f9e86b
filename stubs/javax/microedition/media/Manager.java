package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.midp.media.BasicPlayer;

/**
 * Stand-in for the phone's AMR player (a device), which MicroEmulator lacks: the phone has the real
 * Manager. Its player prints what the phone would play and, the placeholder clips being silent,
 * tells its listeners at once that the clip ended.
 */
public final class Manager {
    public static Player createPlayer(InputStream stream, final String type) throws IOException {
        byte[] buffer = new byte[512];
        int length = 0;
        for (int n; (n = stream.read(buffer)) > 0;) {
            length += n;
        }
        final int bytes = length;
        return new BasicPlayer() {
            public synchronized void start() throws MediaException {
                super.start();
                System.out.println("Manager: the phone plays " + type + ", " + bytes + " bytes");
                for (Object listener : getListenersVector()) {
                    ((PlayerListener) listener).playerUpdate(this, PlayerListener.END_OF_MEDIA, null);
                }
            }

            public void close() {
                setState(CLOSED);
            }

            public String getContentType() {
                return null;
            }

            public Control getControl(String controlType) {
                return null;
            }

            public Control[] getControls() {
                return null;
            }
        };
    }
}
