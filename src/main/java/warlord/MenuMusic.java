package warlord;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** A looping music track; never throws (a phone may have no sound). */
public class MenuMusic
{
	public Player player;

	public MenuMusic(String resource, String mime, int loops, int volume)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(resource);
			player = Manager.createPlayer(in, mime);
			player.realize();
			player.setLoopCount(loops);
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null)
				control.setLevel(volume);
			player.prefetch();
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e);
		}
	}

	/** Plays the track from its beginning. */
	public void play()
	{
		if (player == null)
			return;
		try
		{
			if (player.getState() == Player.STARTED)
				player.stop();
			player.setMediaTime(0);
		}
		catch (Exception e)
		{
		}
		resume();
	}

	/** Stops the track and releases the sound device. */
	public void stop()
	{
		pause();
		if (player != null)
			player.deallocate();
	}

	public void pause()
	{
		if (player == null)
			return;
		try
		{
			player.stop();
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e);
		}
	}

	public void resume()
	{
		if (player == null)
			return;
		try
		{
			player.start();
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e);
		}
	}
}
