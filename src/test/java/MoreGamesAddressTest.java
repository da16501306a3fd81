import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MoreGamesAddressTest
{
	//The JAD names the address (moregames.url.jad.key): the item opens it and shows no list
	@Test
	public void anAddressGivenInTheJadIsOpenedInPlaceOfTheList() throws Exception
	{
		Game.start(MoreGamesAddressTest.class.getResource("/address.jad").getPath());
		assertEquals(24577, HG.currentMenu().getItem(1)[4]);
		Game.choose(1);
		assertFalse(MenuScreen.isMoreGamesShown());
		assertEquals("http://localhost:8080/all", Game.request(0));
	}
}
