import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Game.start("target/classes/META-INF/MANIFEST.MF");
	}

	private static Player player(int id) throws Exception
	{
		Field players = SoundManager.class.getDeclaredField("players");
		players.setAccessible(true);
		return ((Player[])players.get(null))[id];
	}

	//The host's players have no volume control: without a volume setting a sound really starts
	private static void withoutVolume(int id)
	{
		Engine.soundData[id * 11 + 7] = -1;
	}

	@Test
	public void theGameAsksForItsTracksAndSounds() throws Exception
	{
		Game.home();
		assertEquals(1, Engine.getSoundIndex());
		withoutVolume(17);
		withoutVolume(27);
		Game.choose(2);
		Game.press(Game.DOWN, Game.RIGHT);
		assertEquals(0, Engine.soundData[17 * 11]);
		Game.home();
		Game.choose(0);
		Game.press(Game.DOWN, Game.DOWN, Game.FIRE, Game.LEFT_SOFT);
		assertEquals(7, Engine.getSoundIndex());
		assertEquals(1, Engine.soundData[27 * 11]);
		Game.press(Game.FIRE);
		assertEquals(0, Engine.soundData[27 * 11]);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(11, Engine.getSoundIndex());
	}

	@Test
	public void hidingPausesOnlyWhatPlaysAndShowingResumesIt() throws Exception
	{
		withoutVolume(1);
		Engine.playMusic(1);
		Engine.sounds.releasePlayer(17);
		assertEquals(0, Engine.soundData[11]);
		Game.engine().hideNotify();
		assertEquals(3, Engine.soundData[11]);
		assertEquals(1, Engine.soundData[17 * 11]);
		Game.engine().showNotify();
		assertEquals(0, Engine.soundData[11]);
		assertEquals(1, Engine.soundData[17 * 11]);
	}

	//A track switched off (offset 9 at 0) while it plays is closed and no longer counts as playing
	@Test
	public void musicSwitchedOffIsNoLongerPlaying() throws Exception
	{
		withoutVolume(12);
		Engine.playMusic(12);
		assertEquals(0, Engine.soundData[12 * 11]);
		Engine.soundData[12 * 11 + 7] = 4;
		Engine.soundData[12 * 11 + 9] = 0;
		Engine.sounds.refreshPlayers();
		assertEquals(1, Engine.soundData[12 * 11]);
		//The music slider moved: it asks for the track again, with no player to set the volume of
		HG.setSetting(4, 50);
		SoundManager.handleSound(4, 12);
		HG.setSetting(4, 0);
	}

	@Test
	public void atItsEndMusicStartsAgainAndASoundIsReleased() throws Exception
	{
		withoutVolume(9);
		withoutVolume(24);
		Engine.playMusic(9);
		Engine.playSound(24);
		assertEquals(0, Engine.soundData[24 * 11]);
		final int[] ends = new int[1];
		player(9).addPlayerListener(new PlayerListener()
		{
			public void playerUpdate(Player player, String event, Object data)
			{
				ends[0] += event.equals(PlayerListener.END_OF_MEDIA) ? 1 : 0;
			}
		});
		Thread.sleep(1500);
		//Released at its end, music is marked playing again; a sound stays released
		assertTrue(ends[0] >= 1);
		assertEquals(0, Engine.soundData[9 * 11]);
		assertEquals(1, Engine.soundData[24 * 11]);
	}
}
