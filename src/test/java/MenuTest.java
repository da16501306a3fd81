/*
 * Walks the main menu's screens with emulated keys and checks screen numbers, selection, settings
 * and the saved record. Tests run in name order, so zQuitAsksThenEnds, which stops the engine,
 * runs last. Each test starts from the main menu, and tests that change settings 1 or 14 put them
 * back, because the game is shared by all the tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

//Main menu: 0 play, 1 more games, 2 options, 3 statistics, 4 records, 5 help, 6 about, 7 quit
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Game.start("target/classes/META-INF/MANIFEST.MF");
	}

	@Before
	public void home()
	{
		Game.home();
	}

	@Test
	public void optionsSetTheirSettingsAndSaveThem() throws Exception
	{
		Game.choose(2);
		// Options are screen 19, opened with the first row selected.
		assertEquals(19, Game.screen());
		// Each RIGHT raises the volume by 10, so two presses give 20.
		Game.press(Game.RIGHT, Game.RIGHT);
		assertEquals(20, HG.getSetting(4));
		//Raising the sound volume resets the music volume
		Game.press(Game.DOWN, Game.RIGHT);
		assertEquals(10, HG.getSetting(5));
		assertEquals(0, HG.getSetting(4));
		// FIRE flips setting 6, so two presses give 0 and then 1.
		Game.press(Game.DOWN, Game.FIRE);
		assertEquals(0, HG.getSetting(6));
		Game.press(Game.FIRE);
		assertEquals(1, HG.getSetting(6));
		// On the next four rows, one RIGHT, three RIGHT, one LEFT and one RIGHT give the values
		// checked below.
		Game.press(Game.DOWN, Game.RIGHT, Game.DOWN, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.DOWN, Game.LEFT, Game.DOWN, Game.RIGHT);
		assertEquals(2, HG.getSetting(10));
		assertEquals(3, HG.getSetting(1));
		assertEquals(2, HG.getSetting(12));
		assertEquals(1, HG.getSetting(14));
		// Record 1 of store "HG" holds setting i in byte i.
		RecordStore store = RecordStore.openRecordStore("HG", false);
		byte[] saved = store.getRecord(1);
		store.closeRecordStore();
		assertEquals(10, saved[5]);
		assertEquals(2, saved[10]);
		assertEquals(3, saved[1]);
		assertEquals(2, saved[12]);
		assertEquals(1, saved[14]);
		// Puts setting 1 back for later tests.
		HG.setSetting(1, 1);
	}

	@Test
	public void selectionWrapsPastBothEnds() throws Exception
	{
		// The selection starts at item 0: UP wraps to 7 and DOWN wraps back to 0.
		Game.press(Game.UP);
		assertEquals(7, Game.selected());
		Game.press(Game.DOWN);
		assertEquals(0, Game.selected());
	}

	@Test
	public void textWrapsWithinItsWidthBesideAPictureAndKeepsEveryWord()
	{
		String text = "Charge, Guard, Hex and Drone: pick one, pick a foe, and fire.\nThen wait.";
		String[] lines = Engine.wrapText(text, Engine.getFont(1), 90, 2, 30);
		StringBuffer joined = new StringBuffer();
		for(int i = 0; i < lines.length; i++)
		{
			assertTrue(Engine.stringWidth(lines[i], Engine.getFont(1)) <= (i < 2 ? 60 : 90));
			joined.append(i == 0 ? "" : " ").append(lines[i]);
		}
		// Joined with spaces, the lines give back the text with its newline as a space, so no word
		// is lost or split.
		assertEquals(text.replace('\n', ' '), joined.toString());
	}

	@Test
	public void statisticsTabsTurnPagesAndStopAtTheEnds() throws Exception
	{
		Game.choose(3);
		// Statistics pages run from 1 to 7, and the side keys stop at either end.
		assertEquals(1, Game.screen());
		Game.press(Game.LEFT);
		assertEquals(1, Game.screen());
		for(int page = 2; page <= 7; page++)
		{
			Game.press(Game.RIGHT);
			assertEquals(page, Game.screen());
		}
		Game.press(Game.RIGHT);
		assertEquals(7, Game.screen());
		Game.press(Game.LEFT);
		assertEquals(6, Game.screen());
	}

	@Test
	public void recordsGoRoundFourCategoriesAndShowTheRank() throws Exception
	{
		Game.choose(4);
		// Records are screen 18, and the side keys wrap HG.selection over categories 0 to 3.
		assertEquals(18, Game.screen());
		Game.press(Game.LEFT);
		assertEquals(3, HG.selection);
		assertEquals(40, HG.currentMenu().getItem(0)[3]);
		Game.press(Game.RIGHT);
		assertEquals(0, HG.selection);
		// Id 11 is category 0 rank 2 (bit 9 + 0 * 3 + 2). Leaving the category and coming back
		// redraws it with strings 32 and 150.
		HG.unlockAchievement(11);
		Game.press(Game.RIGHT, Game.LEFT);
		assertEquals(32, HG.currentMenu().getItem(0)[3]);
		assertEquals(150, HG.currentMenu().getItem(1)[3]);
	}

	@Test
	public void characterScreenRefusesALockedCharacter() throws Exception
	{
		Game.choose(0);
		Game.press(Game.DOWN, Game.FIRE);
		assertEquals(17, Game.screen());
		// Setting 14 is redrawn by LEFT then RIGHT. Character 3 has the left soft key 2, but 4
		// shows -1 and string 193.
		HG.setSetting(14, 3);
		Game.press(Game.LEFT, Game.RIGHT);
		assertEquals(3, HG.getSetting(14));
		assertEquals(2, HG.currentMenu().leftSoftKey);
		Game.press(Game.RIGHT);
		assertEquals(4, HG.getSetting(14));
		assertEquals(-1, HG.currentMenu().leftSoftKey);
		assertEquals(193, HG.currentMenu().getItem(2)[3]);
		// Puts the character back for later tests.
		HG.setSetting(14, 0);
	}

	@Test
	public void levelTabsShowALockedLevel() throws Exception
	{
		Game.choose(0);
		Game.press(Game.UP, Game.UP, Game.FIRE);
		assertEquals(11, Game.screen());
		assertEquals(3, HG.currentMenu().leftSoftKey);
		Game.press(Game.RIGHT);
		assertEquals(12, Game.screen());
		// A locked level tab has no left soft key and shows 2 items.
		assertEquals(-1, HG.currentMenu().leftSoftKey);
		assertEquals(2, HG.currentMenu().numItems);
		assertEquals(214, HG.currentMenu().getItem(1)[3]);
	}

	@Test
	public void helpNamesTheKeysAndAboutTheVersion() throws Exception
	{
		Game.choose(5);
		assertEquals(22, Game.screen());
		Game.press(Game.FIRE);
		assertEquals(9, Game.screen());
		String fire = Game.engine().getKeyName(Game.engine().getKeyCode(Canvas.FIRE));
		// The key text uses the device's own name for FIRE, then string 134.
		assertEquals(fire + ": cast the skill", HG.describeAction(Canvas.FIRE, 134));
		Game.home();
		Game.choose(6);
		assertEquals(40, Game.screen());
		assertEquals("(c) 2009", Engine.getString(HG.currentMenu().getItem(0)[3]));
		assertEquals("1.0.0", Engine.getString(HG.currentMenu().getItem(3)[3]));
	}

	@Test
	public void zQuitAsksThenEnds() throws Exception
	{
		Game.choose(7);
		assertEquals(20, Game.screen());
		// DOWN then FIRE answers the question on screen 20 and goes back to screen 0.
		Game.press(Game.DOWN, Game.FIRE);
		assertEquals(0, Game.screen());
		Game.home();
		Game.choose(7);
		// Game.start stopped the engine, so running is set again to see FIRE on the first answer
		// stop it.
		Engine.running = true;
		Game.press(Game.FIRE);
		assertFalse(Engine.running);
	}
}
