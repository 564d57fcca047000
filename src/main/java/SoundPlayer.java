/*
 * Plays one MIDI track at a time through a single static MMAPI Player chosen by index into
 * trackFiles. play() closes the previous player, records the new track and loop count, and loads
 * and starts it only while enabled. setEnabled switches between stop() and resume(), and resume()
 * reloads the recorded track when none is loaded. setVolume clamps to 0 to 100 and applies the
 * level when a track is current.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
	public static byte trackIntro = 0;

	public static byte trackGame = 1;

	public static byte trackWin = 2;

	public static byte trackLose = 3;

	public static byte trackBonus = 6;
	private static Player player;
	/**
	 * Indexes 0 to 3 and 6 have named constants; 4 and 5 are reachable only by number.
	 */
	private static String[] trackFiles = { "snd_0.mid", "snd_1.mid", "snd_2.mid", "snd_3.mid", "zd3.mid", "20.mid", "kg.mid" };

	private static int currentTrack = -1;
	private static int currentLoops = -1;

	static int volume = 60;
	private static boolean loaded = false;
	private static boolean enabled;

	private static void loadTrack(int track, int loops)
	{
		if (trackFiles == null)
			throw new NullPointerException("micFile为空!");
		if ((track < 0) || (track >= trackFiles.length))
		{
			throw new ArrayIndexOutOfBoundsException("musicID下标越界!" + track);
		}

		// Any class resolves the absolute path /mid/... from the jar root.
		Class resourceClass = "".getClass();
		String res = "/mid/" + trackFiles[track];
		InputStream inputStream = resourceClass.getResourceAsStream(res);
		try
		{
			loaded = true;
			player = Manager.createPlayer(inputStream, "audio/midi");
			player.realize();
			player.prefetch();
			player.setLoopCount(loops);
		}
		catch (Exception ignored)
		{
		}
	}

	public static void setVolume(int level)
	{
		volume = level;
		volume = Math.max(0, volume);
		volume = Math.min(100, volume);
		if ((currentTrack != -1) && (player != null)) {
			VolumeControl volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
			volumeControl.setLevel(volume);
		}
	}

	public static void play(int track, int loops)
	{
		// A repeated request for the current track returns early, so the music keeps playing
		// without restarting.
		if ((track == -1) || (track == currentTrack)) {
			return;
		}

		if (currentTrack != -1)
			try {
				player.close();
				player = null;
				loaded = false;
			}
			catch (Exception ignored)
			{
			}
		currentTrack = track;
		currentLoops = loops;
		// While disabled only the choice is recorded; resume() loads it later.
		if (!enabled) {
			return;
		}

		loadTrack(currentTrack, currentLoops);
		try {
			setVolume(volume);
			player.start();
		}
		catch (Exception ignored)
		{
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		SoundPlayer.enabled = enabled;
		if (!enabled)
			stop();
		else
			resume();
	}

	public static void stop() {
		if (currentTrack == -1) return;
		try {
			player.stop();
		} catch (Exception ignored) {
		}
	}

	public static void resume() {
		if (!enabled) return;
		if (currentTrack == -1) return;
		try {
			if (!loaded)
				loadTrack(currentTrack, currentLoops);
			setVolume(volume);
			player.start();
		} catch (Exception ignored) {
		}
	}
}
