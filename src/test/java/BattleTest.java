/*
 * Drives battles through the emulated keys and checks HG's units, sprites, modes and stats after
 * each step. Tests reach a battle through the play menu, then step ticks or call takeDamage
 * directly to force an outcome. Most end on the results screen, menu screen 42. All tests share
 * the one game started for the class, so each begins by going back to the main menu, and foes are
 * kept from acting so that only the test's own steps change the battle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// The emulator reads the game's properties from the built manifest, passed as the JAD.
		Game.start("target/classes/META-INF/MANIFEST.MF");
	}

	//Plays item 1 clock, 2 survival, 3 duel or 4 melee of the play menu with the character shown; the foes don't cast
	private static void play(int item)
	{
		// Leaves any battle, then opens main menu item 0, the play menu.
		Game.home();
		Game.choose(0);
		// Item 1 is selected on arrival, so item - 1 presses of DOWN reach the wanted item.
		for(int i = 1; i < item; i++)
		{
			Game.press(Game.DOWN);
		}
		// FIRE picks the mode and the left soft key then starts the battle.
		Game.press(Game.FIRE, Game.LEFT_SOFT);
		// Side 0 is the player and sides 1 to 3 are foes; a slot can be empty, as side 1 is in a
		// duel.
		for(int side = 1; side < 4; side++)
		{
			if(HG.units[side] != null)
			{
				HG.units[side].thinkTimer = Integer.MAX_VALUE;
			}
		}
	}

	/**
	 * Takes side down at once, with the blow counted to side by.
	 */
	private static void fall(int side, int by)
	{
		HG.units[side].takeDamage(1000, by);
	}

	@Test
	public void playerPicksASkillAndADroneFliesAndHits() throws Exception
	{
		play(3);
		assertNull(HG.currentMenu());
		assertEquals(3, HG.getMode());
		Unit foe = HG.units[2];
		Unit player = HG.units[0];
		assertNull(HG.units[1]);
		// Moves the skill choice with the side keys; the cast then spends gauge 3 and puts one
		// sprite, the drone, on the field.
		Game.press(Game.LEFT, Game.RIGHT);
		int gauge = player.gauges[3];
		Game.press(Game.FIRE);
		assertEquals(1, HG.getSpriteCount());
		assertTrue(player.gauges[3] < gauge);
		// 40 ticks of 50 ms give the drone two seconds to reach the foe, and it leaves the field
		// on the hit.
		Game.ticks(40);
		assertEquals(0, HG.getSpriteCount());
		assertTrue(foe.health < 100);
	}

	@Test
	public void aHintStopsTheBattleUntilAKeyAndThePauseMenuGoesBack() throws Exception
	{
		play(3);
		// A full gauge 0 lets the skill at RIGHT be cast at once. Casting it shows a hint page and
		// unlocks id 21, which is category 3 rank 3 (10 + 3 * 3 + 2).
		HG.units[0].gauges[0] = 2000;
		Game.press(Game.RIGHT, Game.FIRE);
		assertTrue(HG.hasPage());
		assertEquals(3, HG.records.getRank(3));
		int time = HG.elapsedTime;
		// The clock standing still over 10 ticks shows that the page pauses the battle.
		Game.ticks(10);
		assertEquals(time, HG.elapsedTime);
		// FIRE closes the page and RIGHT_SOFT opens the pause menu, screen 8, in mode 5.
		Game.press(Game.FIRE, Game.RIGHT_SOFT);
		assertFalse(HG.hasPage());
		assertEquals(8, Game.screen());
		assertEquals(5, HG.getMode());
		Game.ticks(10);
		assertEquals(time, HG.elapsedTime);
		Game.press(Game.FIRE);
		assertNull(HG.currentMenu());
		assertEquals(3, HG.getMode());
	}

	@Test
	public void duelEndsWhenTheFoeFallsAndPlaysAgain() throws Exception
	{
		play(3);
		// Duel counters that a won duel raises by one each.
		int played = HG.stats[10];
		int won = HG.stats[13];
		// With 1 health left the foe falls to the player's first hit.
		HG.units[2].health = 1;
		Game.press(Game.FIRE);
		Game.ticks(40);
		assertEquals(42, Game.screen());
		assertEquals(played + 1, HG.stats[10]);
		assertEquals(won + 1, HG.stats[13]);
		assertEquals(0, HG.gameState);
		// The left soft key on the results plays the duel again.
		Game.press(Game.LEFT_SOFT);
		assertNull(HG.currentMenu());
		assertEquals(3, HG.getMode());
		fall(2, 0);
		// After the second win, the right soft key leaves the battle and the player unit is gone.
		Game.press(Game.RIGHT_SOFT);
		assertFalse(HG.hasPage());
		assertNull(HG.units[0]);
	}

	@Test
	public void clockEndsWithItsHour() throws Exception
	{
		play(1);
		assertEquals(0, HG.getMode());
		// Setting 10 picks which stats entry holds the best clock score.
		int best = HG.stats[HG.getSetting(10)];
		// 59950 ms is one 50 ms tick short of 60000, so a single tick ends the mode.
		HG.elapsedTime = 59950;
		Game.ticks(1);
		assertEquals(42, Game.screen());
		assertTrue(HG.units[0].score > 0);
		assertEquals(Math.max(best, HG.units[0].score), HG.stats[HG.getSetting(10)]);
	}

	@Test
	public void survivalEndsSoonAfterThePlayerFalls() throws Exception
	{
		play(2);
		assertEquals(2, HG.getMode());
		int best = HG.stats[20];
		// Foe side 2 casts a drone at side 0 with a full gauge 3.
		HG.units[2].gauges[3] = 2000;
		HG.units[2].performAction(3, 0);
		assertEquals(1, HG.getSpriteCount());
		fall(0, 1);
		assertEquals(7, HG.getMode());
		//The drones aimed at the fallen player are gone
		assertEquals(0, HG.getSpriteCount());
		// The results come after exactly 60 ticks (3000 ms) in mode 7, not before.
		Game.ticks(59);
		assertNull(HG.currentMenu());
		Game.ticks(1);
		assertEquals(42, Game.screen());
		assertEquals(Math.max(best, 3), HG.stats[20]);
		assertEquals(2, HG.currentMenu().leftSoftKey);
	}

	@Test
	public void survivalTurnsIntoAFinalRoundWonByTheLastOneStanding() throws Exception
	{
		play(2);
		// One tick short of 120000 ms: the next tick turns survival into the final round, mode 8.
		HG.elapsedTime = 119950;
		Game.ticks(1);
		assertEquals(8, HG.getMode());
		int kills = HG.stats[23];
		int won = HG.stats[27];
		int best = HG.stats[28];
		fall(1, 0);
		fall(2, 0);
		// The results wait for the last foe to fall.
		assertNull(HG.currentMenu());
		fall(3, 0);
		assertEquals(42, Game.screen());
		assertEquals(won + 1, HG.stats[27]);
		assertEquals(kills + 3, HG.stats[23]);
		assertEquals(Math.max(best, 3), HG.stats[28]);
	}

	@Test
	public void foesComeBackInSurvivalOnlyAndMeleeCountsItsResult() throws Exception
	{
		play(2);
		fall(1, 0);
		assertTrue(HG.units[1].isDefeated());
		// A foe fallen in survival waits at most 30000 ms before it comes back.
		assertTrue(HG.units[1].respawnTimer <= 30000);
		//A foe with no level of drones comes back with an empty drone gauge
		HG.units[1].levelBits = 0x0777;
		// 600 ticks of 50 ms cover those 30000 ms.
		for(int i = 0; i < 600 && HG.units[1].isDefeated(); i++)
		{
			Game.ticks(1);
		}
		assertFalse(HG.units[1].isDefeated());
		assertEquals(0, HG.units[1].gauges[3]);
		play(4);
		assertEquals(4, HG.getMode());
		int played = HG.stats[30];
		fall(1, 0);
		fall(3, 0);
		// In melee the same 600 ticks leave the fallen foe down, and the player's fall ends the
		// battle.
		Game.ticks(600);
		assertTrue(HG.units[1].isDefeated());
		fall(0, 2);
		assertEquals(42, Game.screen());
		assertEquals(played + 1, HG.stats[30]);
	}

	@Test
	public void aLevelWonOpensTheNext() throws Exception
	{
		Game.home();
		Game.choose(0);
		// These keys reach the level screen (11), where LEFT_SOFT starts the first level as a
		// duel.
		Game.press(Game.UP, Game.UP, Game.FIRE, Game.LEFT_SOFT);
		assertEquals(3, HG.getMode());
		assertEquals(1, HG.units[2].slot);
		// The level starts its own foe, so the one play() would quiet is stopped here.
		HG.units[2].thinkTimer = Integer.MAX_VALUE;
		fall(2, 0);
		assertEquals(42, Game.screen());
		assertEquals(1, HG.stats[52]);
		assertEquals(1, HG.stats[43]);
		assertTrue(HG.isUnlocked(1));
		assertTrue(HG.isAvailable(4));
		// The results lead to the next level's tab, screen 12, where the left soft key 3 now
		// starts it.
		Game.press(Game.LEFT_SOFT);
		assertEquals(12, Game.screen());
		assertEquals(3, HG.currentMenu().leftSoftKey);
	}

	@Test
	public void aShieldSendsTheDroneBackAtItsOwner() throws Exception
	{
		play(3);
		Unit foe = HG.units[2];
		Game.press(Game.FIRE);
		// The array is kept so that the same drone can be checked after it turns.
		short[] drone = HG.getSprite(0);
		Game.ticks(20);
		// A full gauge 1 lets the foe cast skill 1, which starts its shield timer.
		foe.gauges[1] = 6000;
		foe.performAction(1, -1);
		assertTrue(foe.shieldTimer > 0);
		Game.ticks(20);
		assertEquals(1, HG.getSpriteCount());
		// The turned drone has fields 15 and 16 set to 2 and 0 and flag 0x800 set, and the foe is
		// unhurt.
		assertEquals(2, drone[15]);
		assertEquals(0, drone[16]);
		assertTrue((drone[1] & 0x800) != 0);
		assertEquals(100, foe.health);
		Game.ticks(40);
		assertEquals(0, HG.getSpriteCount());
		assertTrue(HG.units[0].health < 100);
	}

	@Test
	public void aDroneIsDuplicatedOnlyAsOftenAsItsFlagsAllow() throws Exception
	{
		play(3);
		Unit player = HG.units[0];
		HG.units[2].gauges[3] = 2000;
		HG.units[2].performAction(3, 0);
		short[] drone = HG.getSprite(0);
		// With flag 0x100 clear on the foe's drone, the player's first cast of skill 1 is allowed.
		drone[1] &= ~0x100;
		Game.press(Game.LEFT, Game.LEFT);
		player.gauges[1] = 2000;
		assertTrue(player.canCast(1));
		Game.press(Game.FIRE);
		assertEquals(2, HG.getSpriteCount());
		short[] duplicate = HG.getSprite(1);
		// The copy is a kind 6 sprite aimed at side 2 and shares field 23 with the drone.
		assertEquals(6, duplicate[0]);
		assertEquals(2, duplicate[16]);
		assertEquals(drone[23], duplicate[23]);
		// Once a copy exists, a full gauge is not enough; setting 0x100 on the drone allows the
		// cast again.
		player.gauges[1] = 2000;
		assertFalse(player.canCast(1));
		drone[1] |= 0x100;
		assertTrue(player.canCast(1));
		assertNotNull(HG.spriteMap.get(duplicate));
	}
}
