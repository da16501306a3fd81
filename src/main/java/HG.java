/*
 * Runs the whole game as a MIDlet: it builds the canvas and sound players, loads the saved record,
 * and owns every menu and battle value as static state that Engine reads each tick. Menus send
 * commands to handleCommand, which starts a battle through startBattle or pushes menu screens.
 * While no menu is open, Engine calls updateBattle every 50 ms, battleKey on each key, and
 * paintScene then paintSceneOverlay to draw. showResult ends a battle, saves and opens a result
 * menu, and closeMenu then returns to the main menu because gameState has dropped to 0. load and
 * save must keep the same field order in the single record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/*
 * The MIDlet: menus, settings and progress, and the battle that drives the Units.
 * Modes: 1 no battle open, 5 a battle paused behind a menu, 0 clock, 2 survival (7 once the player
 * fell, 8 the final round), 3 duel, 4 melee; the six levels are duels or melees.
 */
public final class HG extends MIDlet
{
	/**
	 * Set once in startApp; Engine reaches the app properties, platform requests and the Display
	 * through it.
	 */
	public static HG instance = null;
	private static Engine engine = null;
	private static MenuScreen menu = null;
	/**
	 * Filled by MenuScreen.defaultSettings, whose length fixes how many bytes load reads back.
	 * Indexes used here: 1 difficulty, 4 music, 10 clock hour, 12 melee opponent count, 14 player
	 * character.
	 */
	private static byte[] settings = null;
	public static int[] stats = new int[55];
	public static Records records = new Records();
	public static int selection = 0;
	/**
	 * Screen pushed by command 7 after the menus close; -1 once a new battle starts.
	 */
	public static int resumeScreen = -1;
	/**
	 * 1 while a battle runs, 0 once showResult has ended it; closeMenu uses it to choose between
	 * resuming and the main menu.
	 */
	public static int gameState = 0;
	private static int mode = 1;
	/**
	 * The battle's mode when the pause menu opened, restored by closeMenu.
	 */
	private static int pausedMode = 1;
	/**
	 * The mode the battle started in; unlike mode, it stays put through pause and the final round,
	 * so the clock face keeps its format.
	 */
	private static int battleMode = 1;
	private static int level = -1;
	/**
	 * Milliseconds since the last setMode; mode 7 counts 3000 of them.
	 */
	private static int modeTime = 0;

	public static Unit[] units = new Unit[4];
	private static Vector sprites = new Vector();
	public static Hashtable spriteMap = new Hashtable();
	public static int elapsedTime = 0;
	public static int centerX;
	public static int centerY;
	public static final int DISPLAY_WIDTH = 80;
	public static final int DISPLAY_HEIGHT = 60;
	/**
	 * Offsets for each side: side 0 gets row -1, side 1 column +1, side 2 row +1, side 3 column
	 * -1.
	 */
	private static final int[] columns = {0, 1, 0, -1};
	private static final int[] rows = {-1, 0, 1, 0};

	//A clock hour lasts a minute of play; survival turns into the final round after two minutes
	private static final int HOUR = 60000;
	private static final int FINAL_ROUND = 120000;
	private static final int HUD_HEIGHT = 26;
	/**
	 * Progress added to a sprite's sprite[20] each update; arrival is at 1000, so the default
	 * speed takes 40 updates, two seconds at 50 ms.
	 */
	private static final int SPEED = 25;

	//Pages over the battle: 0 none, 1 hint, 2 standings, 3 result
	private static int page = 0;
	private static int hint = 0;
	private static boolean won = false;
	private static int skill = 3;
	private static int target = 2;
	private static int blinkTimer = 0;
	/**
	 * Whether the chosen skill was castable at the last update; only a change from false to true
	 * starts the blink.
	 */
	private static boolean ready = false;

	public final void startApp()
	{
		// engine is null only on the first start; later starts after pauseApp only resume sound.
		if(engine == null)
		{
			instance = this;
			engine = new Engine();
			load();
			MenuScreen.loadScreenData();
			Engine.sounds = new SoundManager();
			Engine.sounds.refreshPlayers();
			MenuScreen.initMoreGames();
			menu = new MenuScreen(0);
			// The tick thread starts last, so its first tick finds the settings, sounds and first
			// menu in place.
			new Thread(engine).start();
		}
		else
		{
			SoundManager.resumeAll();
		}
		Display.getDisplay(this).setCurrent(engine);
	}

	public final void pauseApp()
	{
		SoundManager.pauseAll();
	}

	public final void destroyApp(boolean unconditional)
	{
		Engine.running = false;
		save();
	}

	public static final void quit()
	{
		save();
		Engine.stopMusic();
		Engine.stopSounds();
		Engine.running = false;
		instance.notifyDestroyed();
	}

	//Settings, statistics and achievements live in one record

	private static void load()
	{
		// Defaults go in first, so a missing record keeps them; an exception part way keeps
		// whatever was read before it.
		settings = MenuScreen.defaultSettings();
		try
		{
			RecordStore store = RecordStore.openRecordStore("HG", true);
			if(store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				in.readFully(settings);
				for(int i = 0; i < stats.length; i++)
				{
					stats[i] = in.readInt();
				}
				records.unlocked = in.readInt();
			}
			store.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}

	private static void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(settings);
			for(int i = 0; i < stats.length; i++)
			{
				out.writeInt(stats[i]);
			}
			out.writeInt(records.unlocked);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("HG", true);
			// The first save adds the record, which a new store numbers 1, the id load reads and
			// later saves overwrite.
			if(store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}

	public static final byte getSetting(int index)
	{
		return settings[index];
	}

	/**
	 * Every change is written at once; a change to index 4 also refreshes the music.
	 */
	public static final void setSetting(int index, int value)
	{
		settings[index] = (byte)value;
		save();
		if(index == 4)
		{
			SoundManager.updateMusic();
		}
	}

	public static final int getDifficulty()
	{
		return settings[1];
	}

	//Levels open one after another; stats[52] counts the levels won so far
	public static final boolean isUnlocked(int tab)
	{
		// stats[52] starts at 0, so level 0 is always open; after two levels won, tabs 0 to 2 are.
		return tab <= stats[52];
	}

	public static final boolean isAvailable(int character)
	{
		// Characters 0 to 3 are always playable; character 4 needs one level won, 5 needs two.
		return character < 4 || isUnlocked(character - 3);
	}

	public static final boolean canContinue()
	{
		return stats[52] > 0;
	}

	//Ids 10 + 3c .. 12 + 3c are the achievements of category c; its rank is the highest one won
	public static final void unlockAchievement(int id)
	{
		// One bit a id in an int; the record is saved only the first time a bit is set.
		if((records.unlocked & (1 << id)) == 0)
		{
			records.unlocked |= 1 << id;
			save();
		}
	}

	public static final void showPrevious()
	{
		// Adding 3 steps back one without going negative: 0 becomes 3.
		selection = (selection + 3) % 4;
	}

	public static final void showNext()
	{
		selection = (selection + 1) % 4;
	}

	//Menus

	public static final MenuScreen currentMenu()
	{
		return menu;
	}

	//Leaves the menus: back to a paused battle, or to the main menu when none is open, a finished battle no longer drawn
	public static final void closeMenu()
	{
		// A battle still running: drop the menu and go back to the mode saved when it paused.
		if(gameState != 0)
		{
			menu = null;
			setMode(pausedMode);
			return;
		}
		mode = 1;
		page = 0;
		// Clearing units makes paintScene and paintSceneOverlay draw nothing until the next
		// battle.
		units = new Unit[4];
		menu = new MenuScreen(0);
	}

	//0x2000 | n pushes menu screen n with arg as its sub index; 3 starts level arg
	public static final void handleCommand(int command, int arg)
	{
		switch(command)
		{
			case 2:
				startBattle(arg, -1);
				return;
			case 3:
				// Example: level 2 lists two opponents, so it runs as melee mode 4; level 0 lists
				// one and runs as duel mode 3.
				startBattle(GameData.levels[arg].length == 1 ? 3 : 4, arg);
				return;
			case 7:
				closeMenu();
				// After a finished battle closeMenu has built the main menu, and the screen chosen
				// by showResult is pushed on top of it.
				menu.pushScreen(resumeScreen, -1);
				return;
			case 4101:
				menu.back();
				return;
			case 20489:
				// Screen 11 to 16 by levels won, capped at five.
				menu.pushScreen(11 + Math.min(stats[52], 5), -1);
				return;
			case 24577:
				MenuScreen.openMoreGames(1);
				return;
			case 24578:
				MenuScreen.openMoreGames(2);
				return;
			default:
				// Example: 0x2005 pushes screen 5 with arg as its sub index; any other command
				// does nothing.
				if((command & 0xFF00) == 0x2000)
				{
					menu.pushScreen(command & 0xFF, arg);
				}
				return;
		}
	}

	public static final String describeAction(int action, int text)
	{
		Hashtable values = new Hashtable();
		// The name of the phone key bound to the game action goes into the string's {key} place.
		values.put("key", engine.getKeyName(engine.getKeyCode(action)));
		return Engine.format(Engine.getString(text), values);
	}

	public static final int getMode()
	{
		return mode;
	}

	public static final void setMode(int newMode)
	{
		mode = newMode;
		modeTime = 0;
		// Each mode change asks MenuScreen for the track that suits it.
		Engine.playMusic(MenuScreen.getMusicTrack());
	}

	//The battle

	private static void startBattle(int newMode, int newLevel)
	{
		level = newLevel;
		battleMode = newMode;
		// A duel has one opponent, a melee the count in setting 12, any other mode three; a
		// level's own lineup overrides all of these.
		int count = newMode == 3 ? 1 : newMode == 4 ? settings[12] : 3;
		if(newLevel >= 0)
		{
			count = GameData.levels[newLevel].length;
		}
		units = new Unit[4];
		units[0] = new Unit(settings[14]);
		units[0].levelBits = 0x7777;
		units[0].maxHealth = 100;
		for(int i = 1; i <= count; i++)
		{
			Unit unit;
			// One opponent stands opposite at side 2; two take sides 1 and 3 (i = 1 gives 1, i = 2
			// gives 3); three fill sides 1 to 3.
			int side = count == 1 ? 2 : count == 2 ? i * 2 - 1 : i;
			if(newLevel >= 0)
			{
				// Level bits and health come from the lineup row, entries 1 and 2.
				unit = new Unit(GameData.levels[newLevel][i - 1]);
				unit.levelBits = unit.lineup[1];
				unit.maxHealth = unit.lineup[2];
			}
			else
			{
				// Outside the levels any of characters 0 to 7 may be drawn.
				unit = new Unit(Engine.randomUpTo(8));
				unit.levelBits = 0x7777;
				unit.maxHealth = 100;
			}
			units[side] = unit;
		}
		sprites.removeAllElements();
		spriteMap.clear();
		for(int side = 0; side < 4; side++)
		{
			if(units[side] != null)
			{
				units[side].side = (byte)side;
				// Integer.MAX_VALUE means no respawn is pending; updateUnit counts down only other
				// values.
				units[side].respawnTimer = Integer.MAX_VALUE;
				units[side].restoreHealth();
			}
		}
		centerX = Engine.screenWidth / 2;
		centerY = (Engine.screenHeight - HUD_HEIGHT) / 2;
		elapsedTime = 0;
		page = 0;
		skill = 3;
		// In a duel the sole opponent at side 2 is the first target, otherwise side 1.
		target = count == 1 ? 2 : 1;
		blinkTimer = 0;
		gameState = 1;
		resumeScreen = -1;
		// With gameState at 1 and the menu gone, the next tick drives the battle.
		menu = null;
		setMode(newMode);
	}

	public static final int deltaCol(int side)
	{
		return columns[side];
	}

	public static final int deltaRow(int side)
	{
		return rows[side];
	}

	public static final void addSprite(short[] sprite)
	{
		// A speed of 0 means none was given, so the default applies.
		if(sprite[19] == 0)
		{
			sprite[19] = SPEED;
		}
		//A duplicate hits as hard as the drone it copies
		short[] original = (short[])spriteMap.get(sprite);
		if(original != null)
		{
			sprite[23] = original[23];
		}
		sprites.addElement(sprite);
	}

	public static final int getSpriteCount()
	{
		return sprites.size();
	}

	public static final short[] getSprite(int index)
	{
		return index < sprites.size() ? (short[])sprites.elementAt(index) : null;
	}

	//A removed sprite gets kind 0, so the units' lists drop it too; so do the duplicates' entries of it
	public static final void removeSprite(short[] sprite)
	{
		sprites.removeElement(sprite);
		sprite[0] = 0;
		// Keys are gathered first and removed afterwards, so the table is not changed while it is
		// being enumerated.
		Vector keys = new Vector();
		for(Enumeration e = spriteMap.keys(); e.hasMoreElements(); )
		{
			Object key = e.nextElement();
			if(spriteMap.get(key) == sprite)
			{
				keys.addElement(key);
			}
		}
		for(int i = 0; i < keys.size(); i++)
		{
			spriteMap.remove(keys.elementAt(i));
		}
	}

	public static final void setPage(int newPage)
	{
		page = newPage;
	}

	public static final boolean hasPage()
	{
		return page != 0;
	}

	public static final void showStandings()
	{
		page = 2;
	}

	public static final void randomizeHint()
	{
		// One of the ten hint strings, 120 to 129, shown on page 1.
		hint = 120 + Engine.randomUpTo(10);
		page = 1;
	}

	public static final void resetBlink()
	{
		blinkTimer = 0;
	}

	//Ends the battle, records the mode's statistics and opens screen 42. Totals: stats 50 battles,
	//51 won, 52 levels won (which opens the next), 53 seconds in battle, 54 kills (Unit counts them)
	public static final void showResult(boolean win)
	{
		// A second call in the same battle, from a hit or a timeout, records nothing twice.
		if(gameState == 0)
		{
			return;
		}
		gameState = 0;
		won = win;
		int d = getDifficulty();
		int seconds = elapsedTime / 1000;
		stats[50]++;
		stats[51] += win ? 1 : 0;
		stats[53] += seconds;
		if(level >= 0)
		{
			// Per difficulty d: 39 + d levels played, 42 + d won, 45 + d fewest seconds to win,
			// where 0 means no win yet.
			stats[39 + d]++;
			if(win)
			{
				stats[42 + d]++;
				if(stats[45 + d] == 0 || seconds < stats[45 + d])
				{
					stats[45 + d] = seconds;
				}
				// Only winning the highest open level opens the next; replaying an earlier one
				// changes nothing.
				if(level == stats[52])
				{
					stats[52]++;
				}
			}
			resumeScreen = 11 + Math.min(stats[52], 5);
		}
		else
		{
			switch(mode)
			{
				case 0:
					// The clock's best score is kept at the index of the hour played.
					stats[settings[10]] = Math.max(stats[settings[10]], units[0].score);
					break;
				case 3:
					stats[9 + d]++;
					stats[12 + d] += win ? 1 : 0;
					break;
				case 4:
					stats[29 + d]++;
					stats[32 + d] += win ? 1 : 0;
					break;
				default:
					// Survival, including modes 7 and 8, keeps the longest time per difficulty;
					// the final round adds its own played, won and best-score counts.
					stats[19 + d] = Math.max(stats[19 + d], seconds);
					if(mode == 8)
					{
						stats[26]++;
						stats[27] += win ? 1 : 0;
						stats[28] = Math.max(stats[28], units[0].score);
					}
					break;
			}
		}
		save();
		page = 3;
		// Page 3 shows the result under screen 42; since gameState is 0, leaving that menu leads
		// to the main menu.
		menu = new MenuScreen(42);
	}

	//Left and right pick a skill, up and down a target, fire casts, the right soft key pauses
	public static final void battleKey(int key)
	{
		// While a page is up, any key only dismisses it.
		if(page != 0)
		{
			page = 0;
			return;
		}
		Unit player = units[0];
		switch(key)
		{
			case 3:
			case 4:
				// Left adds 3, one step back: skill 0 becomes 3; right moves forward: 3 becomes 0.
				skill = (skill + (key == 3 ? 3 : 1)) % 4;
				ready = false;
				break;
			case 2:
			case 5:
				target = nextTarget(key == 2 ? 3 : 1);
				break;
			case 6:
				if(player.canCast(skill))
				{
					// Skills 0 and 1 take no target, so -1 is passed.
					player.performAction(skill, skill < 2 ? -1 : target);
				}
				break;
			case 8:
				// A menu being set stops Engine calling updateBattle, which freezes the battle
				// until closeMenu.
				pausedMode = mode;
				menu = new MenuScreen(8);
				setMode(5);
				break;
			default:
				break;
		}
	}

	//The next living opponent from the target on, step 1 or 3 around the ring
	private static int nextTarget(int step)
	{
		// Example: target 1, step 1 tries 2, then 3, skips 0 as the player, then 1; if no opponent
		// lives the target stays.
		int side = target;
		for(int i = 0; i < 4; i++)
		{
			side = (side + step) % 4;
			if(side != 0 && units[side] != null && !units[side].isDefeated())
			{
				return side;
			}
		}
		return target;
	}

	public static final void updateBattle(int ms)
	{
		// The battle stands still while a page is shown or once it has ended.
		if(page != 0 || gameState == 0)
		{
			return;
		}
		elapsedTime += ms;
		// A copy is walked, so removals during the loop do not shift the indexes still to come.
		Object[] flying = new Object[sprites.size()];
		sprites.copyInto(flying);
		for(int i = 0; i < flying.length && gameState != 0; i++)
		{
			short[] sprite = (short[])flying[i];
			if(sprite[0] == 0)
			{
				removeSprite(sprite);
				continue;
			}
			Engine.advanceField(sprite, 5, ms);
			Engine.advanceField(sprite, 10, ms);
			// sprite[20] runs from 0 to 1000 on the way from side sprite[15] to side sprite[16];
			// on arrival the target unit decides whether the sprite goes.
			if((sprite[20] += sprite[19]) >= 1000)
			{
				sprite[20] = 0;
				if(units[sprite[16]].retireIncoming(sprite))
				{
					removeSprite(sprite);
				}
			}
		}
		for(int side = 0; side < 4 && gameState != 0; side++)
		{
			Unit unit = units[side];
			if(unit != null)
			{
				updateUnit(unit, ms);
			}
		}
		// A unit's action ended the battle during this update, so the mode checks below are
		// skipped.
		if(gameState == 0)
		{
			save();
			return;
		}
		if(units[target] == null || units[target].isDefeated())
		{
			target = nextTarget(1);
		}
		boolean castable = units[0].canCast(skill);
		if(castable && !ready)
		{
			blinkTimer = 2000;
		}
		ready = castable;
		// It may end a little below 0; the overlay treats any value up to 0 as not blinking.
		blinkTimer -= blinkTimer > 0 ? ms : 0;
		modeTime += ms;
		switch(mode)
		{
			case 0:
				if(elapsedTime >= HOUR)
				{
					int best = 0;
					for(int side = 1; side < 4; side++)
					{
						best = Math.max(best, units[side] == null ? 0 : units[side].score);
					}
					// The player wins with a score at least every opponent's, so a tie counts as a
					// win.
					showResult(units[0].score >= best);
				}
				break;
			case 2:
				if(elapsedTime >= FINAL_ROUND)
				{
					// Survival turns into the final round, mode 8, after two minutes of battle.
					setMode(8);
				}
				break;
			case 7:
				if(modeTime >= 3000)
				{
					showResult(false);
				}
				break;
			default:
				break;
		}
	}

	private static void updateUnit(Unit unit, int ms)
	{
		// When the action timer runs out, the pending action is dropped.
		if(unit.actionTimer > 0 && (unit.actionTimer -= ms) <= 0)
		{
			unit.actionTimer = 0;
			unit.pendingAction = 0;
		}
		// Shield, focus and boost clear effect slots 1, 3 and 4 at their end; alarm and alert have
		// no slot.
		unit.shieldTimer = expire(unit, unit.shieldTimer, ms, 1);
		unit.focusTimer = expire(unit, unit.focusTimer, ms, 3);
		unit.boostTimer = expire(unit, unit.boostTimer, ms, 4);
		unit.alarmTimer = expire(unit, unit.alarmTimer, ms, -1);
		unit.alertTimer = expire(unit, unit.alertTimer, ms, -1);
		// The counts reset whenever their timers stand at 0, not only at the moment they run out.
		if(unit.boostTimer == 0)
		{
			unit.boostCount = 0;
		}
		if(unit.alertTimer == 0)
		{
			unit.alertCount = 0;
		}
		for(int slot = 0; slot < 5; slot++)
		{
			Engine.advanceField(unit.effects, slot * 5, ms);
		}
		if(unit.isDefeated())
		{
			// Only a computer unit whose respawn timer was set below Integer.MAX_VALUE comes back,
			// with full health.
			if(unit.isAi() && unit.respawnTimer != Integer.MAX_VALUE && (unit.respawnTimer -= ms) <= 0)
			{
				unit.respawnTimer = Integer.MAX_VALUE;
				unit.restoreHealth();
			}
			return;
		}
		unit.addGauge(Engine.randomUpTo(4), 100);
		//The computer thinks every one to four seconds, quicker on a higher difficulty
		if(unit.isAi() && (unit.thinkTimer -= ms) <= 0)
		{
			// Difficulty 1 waits 1000 to 4000 ms, difficulty 3 waits 1000 to 2000 ms.
			unit.thinkTimer = Engine.randomRange(1000, 1000 + 3000 / getDifficulty());
			int cast = Engine.randomUpTo(4);
			if(unit.canCast(cast))
			{
				int side = -1;
				if(cast >= 2)
				{
					// The search starts at a random side and wraps around; any other living unit,
					// the player included, can be picked.
					for(int pick = Engine.randomUpTo(4); side == -1; pick = (pick + 1) % 4)
					{
						if(pick != unit.side && units[pick] != null && !units[pick].isDefeated())
						{
							side = pick;
						}
					}
				}
				unit.performAction(cast, side);
			}
		}
	}

	//Counts a timer down; at its end the effect slot set for it is cleared
	private static int expire(Unit unit, int timer, int ms, int slot)
	{
		// Returns the timer's new value; a slot of -1 clears no effect.
		if(timer > 0 && (timer -= ms) <= 0)
		{
			timer = 0;
			if(slot >= 0)
			{
				Engine.setField(unit.effects, slot * 5, -1);
			}
		}
		return timer;
	}

	//Drawing

	//The battle over what is drawn already: under a menu's title, or on the ground the canvas fills
	public static final void paintScene(Graphics g)
	{
		// Nothing is drawn before a battle or after closeMenu has cleared the units.
		if(units[0] == null)
		{
			return;
		}
		int font = Engine.fontHeight(1);
		//The display's box leaves room for the units that stand around it
		Engine.drawBox(g, centerX - DISPLAY_WIDTH / 2 + 12, centerY - DISPLAY_HEIGHT / 2 + 15, DISPLAY_WIDTH - 24, DISPLAY_HEIGHT - 30);
		String time;
		if(battleMode == 0)
		{
			// A minute of play is an hour, so 30000 ms gives 30 minutes, shown as 6:30 at hour
			// index 0.
			int minutes = elapsedTime * 60 / HOUR;
			time = Clock.hours[settings[10]] + ":" + (minutes < 10 ? "0" : "") + minutes;
		}
		else
		{
			int seconds = elapsedTime / 1000 % 60;
			// Example: 75000 ms shows as 1:15.
			time = elapsedTime / 60000 + ":" + (seconds < 10 ? "0" : "") + seconds;
		}
		Engine.drawString(g, centerX, centerY - font / 2, time, 1, Graphics.HCENTER | Graphics.VCENTER, 0, Engine.getColor(16), 0);
		Engine.drawString(g, centerX, centerY + font / 2, String.valueOf(units[0].score), 1, Graphics.HCENTER | Graphics.VCENTER, 0, Engine.getColor(10), 0);
		for(int side = 0; side < 4; side++)
		{
			Unit unit = units[side];
			if(unit != null)
			{
				unit.paint(g, unit.getScreenX(), unit.getScreenY());
				if(side == target)
				{
					g.setColor(Engine.getColor(10));
					g.drawRect(unit.getScreenX() - 12, unit.getScreenY() - 15, 24, 30);
				}
			}
		}
		for(int i = 0; i < sprites.size(); i++)
		{
			short[] sprite = (short[])sprites.elementAt(i);
			Unit from = units[sprite[15]];
			Unit to = units[sprite[16]];
			// Progress is read in thousandths, so 500 draws the sprite halfway from source to
			// target.
			int x = from.getScreenX() + (to.getScreenX() - from.getScreenX()) * sprite[20] / 1000;
			int y = from.getScreenY() + (to.getScreenY() - from.getScreenY()) * sprite[20] / 1000;
			int size = sprite[17] / 10;
			g.setColor(Engine.getColor((sprite[1] & 0x800) != 0 ? 10 : 2));
			g.drawRect(x - size / 2, y - size / 2, size, size);
		}
		if(page != 0)
		{
			// Page 1 shows a hint, page 3 the won or lost line then the standings, page 2 the
			// standings alone.
			String text = page == 1 ? Engine.getString(hint) : page == 3 ? Engine.getString(won ? 114 : 115) + "\n" : "";
			if(page != 1)
			{
				Hashtable values = new Hashtable();
				for(int side = 0; side < 4; side++)
				{
					if(units[side] != null)
					{
						values.put("name", Engine.getString(15 + units[side].slot));
						values.put("score", String.valueOf(units[side].score));
						values.put("ratio", String.valueOf(units[side].ratios[0]));
						text += Engine.format(Engine.getString(116), values) + "\n";
					}
				}
			}
			// Lines are wrapped to the screen less 16 pixels, and the panel grows one font height
			// a line.
			String[] lines = Engine.wrapText(text, Engine.getFont(1), Engine.screenWidth - 16, 0, 0);
			Engine.drawPanel(g, 4, 22, Engine.screenWidth - 8, lines.length * font + 6, 11, 3, 10);
			for(int i = 0; i < lines.length; i++)
			{
				Engine.drawString(g, 8, 25 + i * font, lines[i], 1, Graphics.TOP | Graphics.LEFT, 0, Engine.getColor(16), 0);
			}
		}
	}

	//The player's four gauges with their levels; the chosen skill is framed, blinking once it is ready
	public static final void paintSceneOverlay(Graphics g)
	{
		Unit player = units[0];
		if(player == null)
		{
			return;
		}
		// Four equal columns, one a skill, along the bottom HUD_HEIGHT pixels.
		int width = Engine.screenWidth / 4;
		int y = Engine.screenHeight - HUD_HEIGHT;
		for(int s = 0; s < 4; s++)
		{
			int x = s * width;
			g.setColor(Engine.getColor(2));
			// The bar is full at 6000, three levels of 2000; a gauge of 3000 fills half of it.
			g.fillRect(x + 2, y + 17, (width - 4) * Math.min(player.gauges[s], 6000) / 6000, 6);
			g.setColor(Engine.getColor(1));
			g.drawRect(x + 2, y + 17, width - 5, 6);
			Engine.drawString(g, x + width / 2, y + 2, Engine.getString(110 + s) + " " + player.getLevel(s), 1, Graphics.TOP | Graphics.HCENTER, 0, Engine.getColor(player.canCast(s) ? 16 : 13), 0);
			// While blinkTimer runs, the frame shows in alternate 200 ms spans; afterwards it
			// stays on.
			if(s == skill && (blinkTimer <= 0 || (elapsedTime / 200 & 1) == 0))
			{
				g.setColor(Engine.getColor(10));
				g.drawRect(x, y, width - 1, HUD_HEIGHT - 1);
			}
		}
	}
}
