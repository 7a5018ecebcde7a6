package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

/**
 * Plays a music resource through MMAPI. Where the device has no MIDI support or the resource
 * fails, the player is dropped and every call does nothing, so the game goes on silent.
 */
public final class MidiPlayer {
    private Player player;
    private boolean looping;

    public MidiPlayer(String resource, String type) {
        try {
            InputStream in = MIDletBridge.getResourceAsStream(MidiPlayer.class, resource);
            player = Manager.createPlayer(in, type);
            player.realize();
        } catch (Exception e) {
            System.err.println("No music: " + resource);
            player = null;
        }
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * level runs from 0 to 100, as GameView keeps it.
     */
    public final void setVolume(int level) {
        try {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            control.setLevel(level);
        } catch (Exception e) {
            // No player or no volume control: nothing to change.
        }
    }

    /**
     * Plays count times, or until closed when looping is set.
     */
    public final void play(int count) {
        try {
            player.setLoopCount(looping ? -1 : count);
            player.start();
        } catch (Exception e) {
            System.err.println("No music device");
            close();
        }
    }

    public final void close() {
        try {
            player.close();
        } catch (Exception e) {
        }
        player = null;
    }
}
