/*
 * Starts the game with links.jad and drives its more games list: the item that opens it, turning
 * both ways, the delayed scroll, links opened through the emulator and going back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MoreGamesTest
{
	@Test
	public void theListTurnsBothWaysScrollsOpensALinkAndGoesBack() throws Exception
	{
		Game.start(MoreGamesTest.class.getResource("/links.jad").getPath());
		// With a list, item 1's field 4 is 24578, and 24577 when the JAD gives one address.
		assertEquals(24578, HG.currentMenu().getItem(1)[4]);
		Game.choose(1);
		assertTrue(MenuScreen.isMoreGamesShown());
		Field field = MenuScreen.class.getDeclaredField("moreGamesInfo");
		field.setAccessible(true);
		b list = (b)field.get(null);
		// LEFT from game 1 wraps to game 3, and RIGHT wraps back.
		Game.press(Game.LEFT);
		assertEquals(3, list.selectedGame);
		Game.press(Game.RIGHT);
		assertEquals(1, list.selectedGame);
		// 40 ticks of 50 ms use up the 2000 ms delay set on each turn, and the scroll starts after
		// it.
		Game.ticks(40);
		assertEquals(0, list.scroll);
		Game.ticks(5);
		assertTrue(list.scroll > 0);
		// Turning to another game resets the scroll and its delay.
		Game.press(Game.RIGHT);
		Game.ticks(45);
		assertEquals(0, list.scroll);
		//Game 2's link stands in the list; the JAD gives game 1's (moregames.game.1.link.jad.key)
		Game.press(Game.LEFT_SOFT);
		assertEquals("http://localhost:8080/games/2", Game.request(0));
		Game.press(Game.LEFT, Game.LEFT_SOFT);
		assertEquals("http://localhost:8080/jad/1", Game.request(1));
		Game.press(Game.RIGHT_SOFT);
		assertFalse(MenuScreen.isMoreGamesShown());
		assertEquals(0, Game.screen());
	}
}
