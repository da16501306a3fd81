/*
 * Builds, lays out, scrolls and paints menu screens that are driven by a data table, and sends key
 * presses to their items. loadScreenData reads the screen table once into static memory.
 * showScreen (reached through openScreen, pushScreen and back) then resets the instance, copies
 * that screen's rows in through addItemData, lets buildScreen add or change items for that screen,
 * and calls layoutItems to measure every item and set the scroll position. Each item is an int
 * array: slot 0 holds its type, slot 1 its height and slot 2 its flags, and only types above 200
 * can take focus. paint, paintBackground and paintSoftKeys draw from the state that layout and
 * keyPressed leave behind, while a separate group of static methods runs an optional extra page
 * whose data object is created by reflection.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
	/**
	 * Stays -1 for a menu that a caller builds by hand with addItem. refresh uses this to choose
	 * between re-running layout and rebuilding from the table, and showScreen pushes no back-stack
	 * entry while it is -1.
	 */
	private int currentScreen = -1;
	public int layout = -1;
	/**
	 * Argument that travels with the current screen. openScreen reuses it, and it is saved on and
	 * restored from the back stack.
	 */
	private int currentSubIndex = -1;
	/**
	 * Only saved with each back-stack entry and put back by back().
	 */
	private Object menuToGoto = null;
	private String title = null;
	/**
	 * Cached result of Engine.layoutText for the title. setTitle clears it, so paint lays out the
	 * text again the next time it draws.
	 */
	private int[] titleLayout = null;
	public boolean autoSize = true;
	/**
	 * Total height of all items. updateOffsets recomputes it, and the scroll clamps and arrow
	 * flags are measured against it.
	 */
	private int contentHeight;
	private int marginTop;
	private int marginLeft;
	private int marginRight;
	private int marginBottom;
	/**
	 * The view rectangle is the screen area inside the margins where items are drawn; layoutItems
	 * derives it from the margins.
	 */
	private int viewTop;
	private int viewLeft;
	private int viewRight;
	private int viewBottom;
	private int viewWidth;
	private int viewHeight;
	public int leftSoftKeyIcon;
	public int leftSoftKey;
	/**
	 * Passed as the second argument to HG.handleCommand when the left soft key fires a command.
	 */
	private int leftSoftKeyArg;
	public int rightSoftKeyIcon;
	public int rightSoftKey;
	private int rightSoftKeyArg;
	/**
	 * When it is not -1, the fire key sends this command in place of activating the selected item.
	 */
	private int midSoftKey;
	/**
	 * Stays -1 until layoutItems chooses findTopItem. It indexes items directly, so it must hold a
	 * valid item index once layout has finished.
	 */
	private int selectedIndex;
	/**
	 * Content offset that should sit at the vertical centre of the view. paintItems moves
	 * scrollPos toward it a little each frame.
	 */
	private int scrollGoal;
	private int scrollPos;
	public int numItems;
	/**
	 * Grows four slots at a time; only the first numItems entries are valid.
	 */
	private int[][] items;
	/**
	 * Despite its name, entry i holds the top offset of item i within the content, and entry
	 * numItems holds the total height.
	 */
	private int[] itemHeights;
	/**
	 * Per item, either null or an Object[2] holding the source text and its wrapped lines (see
	 * wrapItemText).
	 */
	private Object[] itemGfx;
	/**
	 * Each entry is Object[]{screen, sub index, selected index, menuToGoto}, pushed by showScreen
	 * and popped by back.
	 */
	private Stack menuStack = null;
	/**
	 * Rectangle of the item being painted. paintItems sets it for each item, and the draw helpers
	 * read it and may shift it for one item's parts.
	 */
	private static int clipX;
	private static int clipY;
	private static int clipMidY;
	private static int clipWidth;
	private static int clipHeight;
	/**
	 * screenData[s][0][0] holds the layout of screen s, and screenData[s][j] for j >= 1 is item
	 * row j in the same array form that items uses.
	 */
	private static int[][][] screenData = null;
	/**
	 * Shared cache for the selected label's text layout; drawLabel rebuilds it whenever
	 * labelLaidOut is false.
	 */
	private static int[] labelLayout = null;
	private static boolean labelLaidOut = false;
	private static b moreGamesInfo = null;
	private static boolean moreGamesShown = false;

	private static boolean isFocusable(int type)
	{
		// Types 201 and up can be selected and activated; lower types are content that the view
		// scrolls past.
		return type > 200;
	}

	public static void loadScreenData()
	{
		// Loads only on the first call and later calls return at once. A failure partway through
		// leaves the rows not yet read as null.
		if(screenData == null)
		{
			DataInputStream dataInputStream = null;
			try
			{
				dataInputStream = new DataInputStream(Engine.openStream("/mt"));
				int numScreens = dataInputStream.readByte();
				screenData = new int[numScreens][][];
				for(int i = 0; i < numScreens; i++)
				{
					int type = dataInputStream.readByte();
					int numSubs = dataInputStream.readByte();
					// One extra row, because row 0 holds the layout number and not an item.
					screenData[i] = new int[numSubs + 1][];
					screenData[i][0] = new int[1];
					screenData[i][0][0] = type;
					for(int j = 1; j <= numSubs; j++)
					{
						int length = dataInputStream.readByte();
						screenData[i][j] = new int[length];
						// The type is masked to unsigned so that codes such as 201 survive a
						// signed byte read; the byte 0xC9 becomes 201, not -55.
						screenData[i][j][0] = dataInputStream.readByte() & 0x000000FF;
						//Slots 1 and 2 are filled in at layout time
						for(int k = 3; k < length; k++)
						{
							screenData[i][j][k] = dataInputStream.readInt();
						}
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				// If openStream threw, the stream is still null and the resulting close failure is
				// swallowed by the empty catch.
				try
				{
					dataInputStream.close();
				}
				catch(Throwable e){}
			}
		}
	}

	/**
	 * Empty menu that the caller fills with the add methods and then lays out with layoutItems;
	 * currentScreen stays -1.
	 */
	public MenuScreen()
	{
		resetState();
	}

	/**
	 * Opens a table screen at once without pushing a back-stack entry.
	 */
	public MenuScreen(int screen)
	{
		openScreen(screen, false);
	}

	/**
	 * Clears only the per-screen state; currentScreen, menuToGoto, the back stack and itemGfx
	 * survive. labelLaidOut is static, so this also forces the shared label layout to be rebuilt.
	 */
	private void resetState()
	{
		setTitle(null);
		marginTop = 0;
		marginLeft = 0;
		marginRight = 0;
		marginBottom = 0;
		viewWidth = 0;
		viewHeight = 0;
		canScrollDown = false;
		canScrollUp = false;
		leftSoftKeyIcon = 0;
		leftSoftKey = -1;
		rightSoftKeyIcon = 0;
		rightSoftKey = -1;
		midSoftKey = -1;
		selectedIndex = -1;
		scrollGoal = 0;
		scrollPos = 0;
		layout = 1;
		autoSize = true;
		layoutFinished = false;
		numItems = 0;
		items = new int[8][];
		labelLaidOut = false;
	}

	/**
	 * Runs once per build, until layoutFinished is cleared. With hasItemGfx true the caller must
	 * already have filled itemGfx, and its length replaces numItems; otherwise a fresh, empty
	 * array is made so every text is wrapped again.
	 */
	public final void layoutItems(boolean hasItemGfx)
	{
		if(layoutFinished)
		{
			return;
		}
		if(!hasItemGfx)
		{
			itemGfx = new Object[numItems];
		}
		else
		{
			numItems = itemGfx.length;
		}
		// One slot more than there are items, for the total height that updateOffsets stores at
		// the end.
		itemHeights = new int[numItems + 1];
		contentHeight = 0;

		//Apply layout properties
		switch(layout)
		{
			case 3:
			{
				marginLeft = marginRight = Engine.imageWidth(11) + 10;
				marginTop = marginBottom = Engine.screenHeight / 4;
				autoSize = false;
				break;
			}
			case 4:
			case 5:
			case 6:
			case 7:
			{
				marginLeft = marginRight = Engine.imageWidth(11) + 5;
				marginTop = 65;
				marginBottom = Engine.imageHeight(8);
				break;
			}
			case 8:
			{
				marginLeft = marginRight = (Engine.screenWidth * 40 / 2) / 100;
				marginTop = 65;
				marginBottom = Engine.imageHeight(8);
				autoSize = false;
				break;
			}
			case 9:
			case 10:
			{
				marginLeft = marginRight = Engine.imageWidth(11) + 5;
				marginTop = Engine.screenHeight / 2;
				marginBottom = Engine.imageHeight(8);
				autoSize = false;
				break;
			}
			default:
			{
				marginLeft = marginRight = (Engine.screenWidth * 40 / 2) / 100;
				marginTop = 65;
				marginBottom = Engine.imageHeight(8);
				break;
			}
		}
		// The view sits 4 px below the top margin and 2 px inside each side margin.
		viewTop = marginTop + 4;
		viewLeft = marginLeft + 2;
		viewRight = Engine.screenWidth - marginRight - 2;
		viewBottom = Engine.screenHeight - marginBottom;
		viewWidth = viewRight - viewLeft;
		viewHeight = viewBottom - viewTop;

		//Process items
		for(int i = 0; i < numItems; i++)
		{
			int[] it = items[i];
			Object gfx;

			// Each branch stores the item's height in it[1] and its wrapped text, if any, in gfx.
			// The screenData rows are stored by reference, so these writes also land in the shared
			// table rows.
			switch(it[0])
			{
				case 101:
				{
					gfx = loadItemText(i, Engine.getString(it[3]));
					// Type 101 text gets 10 px of extra height below its lines.
					it[1] = getLines(gfx).length * Engine.fontHeight(1) + 10;
					break;
				}
				case 102:
				{
					gfx = loadItemText(i, Engine.getString(it[3]));
					it[1] = getLines(gfx).length * Engine.fontHeight(1);
					break;
				}
				case 103:
				{
					gfx = loadItemText(i, HG.describeAction(it[5], it[3]));
					it[1] = getLines(gfx).length * Engine.fontHeight(1);
					break;
				}
				case 104:
				{
					it[1] = Engine.imageHeight(it[3]);
					gfx = null;
					break;
				}
				case 105:
				case 106:
				{
					// Example: with viewWidth 140, an animation 60 wide leaves 140-60-5 = 75 > 40,
					// so text goes beside it. With animHeight 50 and lineHeight 12, the first
					// 50/12+1 = 5 lines are indented.
					int anim = it[3];
					int frame = it[4];
					int animLabel = it[5];
					int lineHeight = Engine.fontHeight(1);
					int besideLines = 0;
					int animWidth = 0;
					int animHeight = 0;

					if(Engine.hasAnimation(anim))
					{
						animWidth = Engine.animationWidth(anim, frame);
						animHeight = Engine.animationHeight(anim, frame);
						//Text flows beside the animation only if enough width is left
						besideLines = viewWidth - animWidth - 5 > 40 ? animHeight / lineHeight + 1 : 0;
					}

					gfx = wrapItemText(i, Engine.getString(animLabel), 1, viewWidth, besideLines, animWidth + 5);
					if(besideLines == 0)
					{
						// With no text beside the animation, the lines stack below it, and the 5
						// px gap is counted only when an animation exists.
						it[1] = getLines(gfx).length * lineHeight + animHeight;
						if(Engine.hasAnimation(anim))
						{
							it[1] += 5;
						}
					}
					else
					{
						// With text beside the animation, the item is as tall as the taller of the
						// text block and the animation.
						it[1] = Math.max(getLines(gfx).length * lineHeight, animHeight);
					}
					break;
				}
				case 107:
				{
					// Type 107 is a blank spacer whose height is taken straight from slot 3.
					it[1] = it[3];
					gfx = null;
					break;
				}
				case 201:
				case 202:
				{
					it[1] = Engine.imageHeight(3);
					gfx = null;
					break;
				}
				case 203:
				{
					// Slot 6 gives an optional description; onFocusChanged adds its lines to the
					// height only while the item is focused.
					gfx = loadItemText(i, it[6] != -1 ? Engine.getString(it[6]) : null);
					it[1] = Engine.fontHeight(1);
					break;
				}
				case 204:
				{
					it[1] = Math.max(Engine.imageHeight(5), Engine.fontHeight(1));
					if(it[5] != -1)
					{
						// A checkbox starts checked when setting it[5] already equals the value
						// it[6] that it writes.
						it[7] = HG.getSetting(it[5]) == it[6] ? 1 : 0;
					}
					gfx = null;
					break;
				}
				case 207:
				{
					// Type 207 forces its range to every index of Clock.hours with step 1. An
					// out-of-range value in setting 10 is reset to 1 before the shared slider code
					// below reads it.
					it[3] = 0;
					it[4] = Clock.hours.length - 1;
					it[7] = 1;
					if(HG.getSetting(10) >= Clock.hours.length)
					{
						HG.setSetting(10, 1);
					}
					//Don't break here.
				}
				case 205:
				case 208:
				case 209:
				case 210:
				{
					// Sets the base height by type; every branch then gets one more font line for
					// the value text.
					switch(it[0])
					{
						case 205:
						{
							it[1] = Engine.imageHeight(6);
							break;
						}
						case 210:
						case 211:
						{
							it[1] = Engine.imageHeight(124);
							break;
						}
						default:
						{
							it[1] = Engine.fontHeight(1);
							break;
						}
					}
					it[1] += Engine.fontHeight(1);
					// The current value in slot 5 is always re-read from setting it[6], so the
					// slider shows the stored setting and not the table value.
					it[5] = HG.getSetting(it[6]);
					// Whichever of step size (it[7]) and step count (it[8]) is zero is derived
					// from the other. Example: min 0, max 10, step 2 gives 5 steps; a given count
					// of 4 gives a step of 10/4 = 2.
					if(it[8] == 0)
					{
						it[8] = (it[4] - it[3]) / it[7];
					}
					else
					{
						it[7] = (it[4] - it[3]) / it[8];
					}
					gfx = null;
					break;
				}
				case 211:
				{
					it[5] = HG.getSetting(it[6]);
					gfx = null;
					break;
				}
				default:
				{
					gfx = null;
					break;
				}
			}
			itemGfx[i] = gfx;
		}

		//Set initial position
		if(rightSoftKey == -1 && (menuStack != null && menuStack.size() > 0))
		{
			rightSoftKey = 4101;
			rightSoftKeyIcon = 2;
		}
		updateOffsets();
		if(contentHeight > viewHeight)
		{
			canScrollDown = true;
			canScrollUp = false;
		}
		if(selectedIndex == -1)
		{
			selectedIndex = findTopItem();
		}
		// Snapping scrollPos to the goal means a newly opened screen appears in place instead of
		// sliding.
		scrollToItem(selectedIndex, -1);
		scrollPos = scrollGoal;

		//Finished layout
		layoutFinished = true;
	}

	/**
	 * Cleared by resetState and refresh; guards layoutItems against running twice on the same
	 * items.
	 */
	private boolean layoutFinished;
	/**
	 * True while scrollPos has not reached scrollGoal; drawLabel skips the cached label layout
	 * during that time.
	 */
	private boolean scrolling;
	private boolean canScrollDown;
	private boolean canScrollUp;

	/**
	 * Measures everything again while keeping the selection and the visible scroll offset. The
	 * scrollToItem call restores the selection and its goal, and scrollPos is then put back so the
	 * view does not jump.
	 */
	public final void refresh(boolean hasItemGfx)
	{
		int selected = this.selectedIndex;
		int shown = this.scrollPos;
		if(currentScreen == -1)
		{
			layoutFinished = false;
			layoutItems(hasItemGfx);
		}
		else
		{
			openScreen(currentScreen, false);
		}
		scrollToItem(selected, -1);
		this.scrollPos = shown;
	}

	/**
	 * Reopens with the current sub index, so passing push as false rebuilds the same screen in
	 * place.
	 */
	public final void openScreen(int screen, boolean push)
	{
		showScreen(screen, currentSubIndex, push);
	}

	/**
	 * Always pushes the current screen, so back() can return to it.
	 */
	public final void pushScreen(int screen, int arg)
	{
		showScreen(screen, arg, true);
	}

	/**
	 * An entry is pushed only when a screen is open (previous != -1). Any exception while building
	 * is caught and dropped, leaving the menu in whatever state it reached.
	 */
	public final void showScreen(int screen, int arg, boolean push)
	{
		try
		{
			int previous = this.currentScreen;
			if(push && previous != -1)
			{
				if(menuStack == null)
				{
					menuStack = new Stack();
				}
				menuStack.push(new Object[]{new Integer(currentScreen), new Integer(currentSubIndex), new Integer(selectedIndex), menuToGoto});
			}
			resetState();
			this.currentScreen = screen;
			this.currentSubIndex = arg;
			int[][] data;
			// A screen of -1, or one with no table row, gets no table items, but buildScreen and
			// layout still run.
			if(screen != -1 && (data = screenData[screen]) != null)
			{
				layout = data[0][0];
				for(int i = 1; i < data.length; i++)
				{
					addItemData(data[i]);
				}
			}
			// buildScreen runs before layout so that the items it adds or removes are measured
			// too.
			buildScreen(this, screen);
			layoutItems(false);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Pops the saved screen and reopens it without pushing, then puts back its selection and snaps
	 * the scroll. With an empty stack the call goes to HG.closeMenu().
	 */
	public final void back()
	{
		if(menuStack != null && menuStack.size() > 0)
		{
			Object[] state = (Object[])menuStack.pop();
			showScreen(((Integer)state[0]).intValue(), ((Integer)state[1]).intValue(), false);
			scrollToItem(((Integer)state[2]).intValue(), -1);
			menuToGoto = state[3];
			scrollPos = scrollGoal;
			return;
		}
		HG.closeMenu();
	}

	public final void clearStack()
	{
		if(menuStack != null)
		{
			menuStack.removeAllElements();
		}
	}

	private void setTitle(String title)
	{
		this.title = title;
		titleLayout = null;
	}

	public final void addItem(int type, int text)
	{
		// Slots 1 and 2 start at zero: layout fills the height, and flag 0 means enabled.
		addItemData(new int[]{type, 0, 0, text});
	}

	public final void addTextItem(int text, int align)
	{
		// The alignment in slot 4 is used as the Graphics anchor when the text is drawn.
		addItemData(new int[]{102, 0, 0, text, align});
	}

	public final void addItemWithArgs(int type, int arg1, int arg2, int arg3)
	{
		addItemData(new int[]{type, 0, 0, arg1, arg2, arg3});
	}

	/**
	 * Rows of type 1, 2 and 3 configure the title and the soft keys (icon in slot 3, command in
	 * slot 4, argument in slot 5) and are not stored as items.
	 */
	private void addItemData(int[] data)
	{
		boolean isItem;
		switch(data[0])
		{
			case 1:
				setTitle(Engine.getString(data[3]));
				isItem = false;
				break;
			case 2:
				leftSoftKey = data[4];
				leftSoftKeyArg = data[5];
				leftSoftKeyIcon = data[3];
				isItem = false;
				break;
			case 3:
				rightSoftKey = data[4];
				rightSoftKeyArg = data[5];
				rightSoftKeyIcon = data[3];
				isItem = false;
				break;
			default:
				isItem = true;
				break;
		}
		if(isItem)
		{
			if(numItems >= items.length)
			{
				int[][] grown = new int[items.length + 4][];
				System.arraycopy(items, 0, grown, 0, items.length);
				items = grown;
			}
			items[numItems] = data;
			numItems++;
		}
	}

	/**
	 * Shifts later items up by one to open a slot. Example: with 3 items and index 1, items 2 and
	 * 1 move to 3 and 2, data goes in slot 1 and numItems becomes 4.
	 */
	private void insertItem(int[] data, int index)
	{
		if(numItems >= items.length)
		{
			int[][] grown = new int[items.length + 4][];
			System.arraycopy(items, 0, grown, 0, items.length);
			items = grown;
		}
		int pos = numItems++;
		while(pos > index)
		{
			items[pos] = items[--pos];
		}
		items[index] = data;
	}

	private void removeItem(int index)
	{
		numItems--;
		int pos = 1;
		while(pos < numItems)
		{
			items[pos] = items[++pos];
		}
	}

	public final int[] getItem(int index)
	{
		// Returns the live row, so changes made by the caller show up in the next layout and
		// paint.
		return items[index];
	}

	private Object loadItemText(int index, String text)
	{
		return wrapItemText(index, text, 1, viewWidth, 0, 0);
	}

	/**
	 * Once a source text is stored in slot 0, later calls wrap that stored text again at the new
	 * width and ignore the text argument. A null text with nothing stored gives an empty line
	 * array instead of null.
	 */
	private Object wrapItemText(int index, String text, int font, int width, int indentLines, int indent)
	{
		Object[] gfx;
		if((gfx = (Object[])itemGfx[index]) == null)
		{
			gfx = new Object[2];
		}
		if(text == null && gfx[0] == null)
		{
			gfx[0] = null;
			gfx[1] = new String[0];
			return gfx;
		}
		//Slot 0 keeps the source text, slot 1 the wrapped lines
		if(gfx[0] != null)
		{
			gfx[1] = Engine.wrapText((String)gfx[0], Engine.getFont(1), width, indentLines, indent);
		}
		else
		{
			gfx[0] = text;
			gfx[1] = Engine.wrapText(text, Engine.getFont(1), width, indentLines, indent);
		}
		return gfx;
	}

	private String[] getItemLines(int index)
	{
		// Null for items that never got text, such as images, spacers and sliders.
		if(itemGfx[index] == null)
		{
			return null;
		}
		return (String[])((Object[])itemGfx[index])[1];
	}

	private static String[] getLines(Object gfx)
	{
		if(gfx == null)
		{
			return null;
		}
		return (String[])((Object[])gfx)[1];
	}

	private boolean isScrollStop(int index)
	{
		// Example: with viewHeight 150, a non-focusable item of 50 px or less is scrolled past,
		// while a taller one becomes a stop.
		if(!isFocusable(items[index][0]) && items[index][1] <= viewHeight / 3)
		{
			return false;
		}
		return true;
	}

	/**
	 * Adds item heights from the top until it reaches a stop or more than a third of the view
	 * height, so short headers above the first stop are never selected. Returns 0 for an empty
	 * menu.
	 */
	private int findTopItem()
	{
		int h = 0;
		for(int i = 0; i < numItems; i++)
		{
			h += items[i][1];
			if(isScrollStop(i) || h > viewHeight / 3)
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * key is the key code that caused the move, and only 2 (up) changes the result. The index is
	 * clamped between the first and last reachable items, the last being found by the same rule
	 * run from the bottom.
	 */
	private void scrollToItem(int index, int key)
	{
		if(numItems > 0 && index < numItems)
		{
			int top = findTopItem();
			int h = 0;
			int i = numItems - 1;
			int bottom;
			while(true)
			{
				if(i < 0)
				{
					bottom = numItems - 1;
					break;
				}
				h += items[i][1];
				if(isScrollStop(i) || h > viewHeight / 3)
				{
					bottom = i;
					break;
				}
				i--;
			}
			if(index < top)
			{
				index = top;
			}
			if(index >= bottom)
			{
				index = bottom;
			}
			int[] oldItem = items[selectedIndex];
			int[] newItem = items[index];
			int oldType = oldItem[0];
			int newType = newItem[0];
			int oldIndex = selectedIndex;
			selectedIndex = index;
			// Command 4102 makes the left soft key activate the selected item (see keyPressed case
			// 7); it is added for focusable targets and removed when the target is not focusable.
			if(leftSoftKey == -1 && isFocusable(newType))
			{
				leftSoftKey = 4102;
				leftSoftKeyIcon = 0;
			}
			else if(leftSoftKey == 4102 && !isFocusable(newType))
			{
				leftSoftKey = -1;
			}
			// The focus callbacks may change item heights (type 203), so updateOffsets must run
			// after them and before the goal is computed.
			onFocusChanged(this, oldIndex, oldType, oldItem, false);
			onFocusChanged(this, index, newType, newItem, true);
			updateOffsets();
			if(isFocusable(newType))
			{
				// A focusable item is centred: with top 100 and height 30 the goal is 115.
				scrollGoal = itemHeights[index] + newItem[1] / 2;
			}
			else if(isFocusable(oldType))
			{
				// Leaving a focusable item for text aims at the text's top; stepping up by one
				// aims at its bottom instead, so the text comes in from above.
				scrollGoal = itemHeights[index];
				if(oldIndex == index + 1 && key == 2)
				{
					scrollGoal += newItem[1];
				}
			}
			// Clamps the goal to [viewHeight/2, contentHeight - viewHeight/2], with the lower
			// bound applied last. Example: content 100, view 150 gives 25 first, then 75, which
			// keeps short content at the top.
			if(scrollGoal > contentHeight - viewHeight / 2)
			{
				scrollGoal = contentHeight - viewHeight / 2;
			}
			if(scrollGoal < viewHeight / 2)
			{
				scrollGoal = viewHeight / 2;
			}
			labelLaidOut = false;
		}
	}

	/**
	 * Returns whether the press was consumed. Disabled items (flag bit 0) consume it silently.
	 * Buttons send slots 4 and 5 to HG.handleCommand, and checkboxes toggle or act as a radio
	 * group.
	 */
	private boolean activateItem(int index)
	{
		int[] it;
		//Bit 0 of the flags marks a disabled item
		if(((it = items[index])[2] & 1) != 0)
		{
			return true;
		}
		switch(it[0])
		{
			case 201:
			case 202:
			case 203:
				HG.handleCommand(it[4], it[5]);
				break;
			case 204:
			{
				int group;
				if((group = it[4]) == 0)
				{
					// Group 0 is a plain toggle, 0 to 1 or 1 to 0, written through at once.
					it[7] = 1 - it[7];
					applyItem(it[0], it);
					break;
				}
				// In a group, pressing a checked box does nothing. An unchecked one clears every
				// other 204 item with the same group before it checks itself.
				if(it[7] == 0)
				{
					for(int i = 0; i < numItems; i++)
					{
						int[] other = items[i];
						if(i != index && other[0] == 204 && other[4] == group)
						{
							other[7] = 0;
							applyItem(it[0], other);
						}
					}
					it[7] = 1;
					applyItem(it[0], it);
				}
				break;
			}
			default:
				return applyItem(it[0], it);
		}
		return true;
	}

	/**
	 * Null rows are skipped and keep their old offset; the final slot always gets the total.
	 */
	private void updateOffsets()
	{
		contentHeight = 0;
		for(int i = 0; i < numItems; i++)
		{
			int[] it;
			if((it = items[i]) != null)
			{
				itemHeights[i] = contentHeight;
				contentHeight += it[1];
			}
		}
		itemHeights[numItems] = contentHeight;
	}

	private void paintItems(Graphics graphics)
	{
		int goal = this.scrollGoal;
		// Halving cannot close a gap of 1, so those gaps are stepped by hand. Example: from 100
		// toward 140 the position goes 120, 130, 135, 137, 138, 139, 140.
		if(scrollPos - goal == 1)
		{
			scrollPos--;
		}
		if(scrollPos - goal == -1)
		{
			scrollPos++;
		}
		scrollPos += (goal - scrollPos) / 2;
		if(scrolling = scrollPos != scrollGoal)
		{
			labelLaidOut = false;
		}
		// These flags drive the arrows in paintSoftKeys, so the arrows follow the most recent
		// paint.
		canScrollUp = true;
		canScrollDown = true;
		if(scrollPos <= viewHeight / 2)
		{
			canScrollUp = false;
		}
		if(scrollPos >= contentHeight - viewHeight / 2 || viewHeight > contentHeight)
		{
			canScrollDown = false;
		}
		// Places content offset scrollPos at the view's vertical centre.
		int itemY = viewTop + viewHeight / 2 - scrollPos;
		for(int i = 0; i < numItems; i++)
		{
			int[] it;
			int height = (it = items[i])[1];
			// Items wholly above the top margin are skipped, but their height still moves itemY
			// down.
			if(itemY + height > marginTop)
			{
				clipX = viewLeft;
				clipY = itemY;
				clipMidY = itemY + height / 2;
				clipWidth = viewWidth;
				clipHeight = height;
				graphics.setClip(clipX, itemY < viewTop ? viewTop : itemY, clipWidth, clipHeight);
				int type = it[0];
				boolean enabled = (it[2] & 1) == 0;
				boolean selected = selectedIndex == i;
				// Only the x and width of the first clip carry over; the height is widened to the
				// whole view so parts may spill past the item row.
				graphics.setClip(graphics.getClipX(), viewTop, graphics.getClipWidth(), viewHeight);
				switch(type)
				{
					case 101:
						drawLines(graphics, getItemLines(i), Graphics.HCENTER, 1, Engine.getColor(10), Engine.getColor(11));
						break;
					case 102:
					case 103:
						drawLines(graphics, getItemLines(i), it[4], 0, enabled ? Engine.getColor(16) : Engine.getColor(13), 0);
						break;
					case 104:
					{
						int image = it[3];
						int frame = it[4];
						Engine.drawFrame(graphics, viewLeft, itemY, image, frame);
						break;
					}
					case 105:
					case 106:
					{
						int anim = it[3];
						int frame = it[4];
						int lineHeight = Engine.fontHeight(1);
						int animWidth = 0;
						int animHeight = 0;
						int besideLines = 0;
						String[] lines = getItemLines(i);
						if(Engine.hasAnimation(anim))
						{
							animWidth = Engine.animationWidth(anim, frame);
							animHeight = Engine.animationHeight(anim, frame);
							besideLines = viewWidth - animWidth - 5 > 40 ? animHeight / lineHeight + 1 : 0;
						}
						if(besideLines != 0)
						{
							// Draws the animation at the left, shifts clipX right for the indented
							// lines, then restores it and moves clipY below them.
							Engine.drawFrame(graphics, clipX, itemY, anim, frame, Graphics.TOP | Graphics.LEFT);
							clipX += animWidth + 5;
							drawLineRange(graphics, lines, 0, besideLines, 1, Graphics.LEFT, 0, type == 106 ? Engine.getColor(10) : Engine.getColor(16), 0);
							clipX -= animWidth + 5;
							clipY += besideLines * lineHeight;
						}
						else if(Engine.hasAnimation(anim))
						{
							Engine.drawFrame(graphics, clipX + clipWidth / 2, itemY, anim, frame, Graphics.TOP | Graphics.HCENTER);
							clipY += animHeight + 5;
						}
						// The count given equals the array length, but drawLineRange caps the end
						// at lines.length, so this draws every line from besideLines on.
						drawLineRange(graphics, lines, besideLines, lines.length, 1, Graphics.LEFT, 0, type == 106 ? Engine.getColor(10) : Engine.getColor(16), 0);
						break;
					}
					case 201:
					case 202:
					case 203:
					case 204:
					{
						switch(type)
						{
							case 201:
							case 202:
							case 203:
							{
								//Button background: left cap, tiled middle, right cap
								int frameOffset = selected ? 16 : 0;
								// The caps are drawn first, then the middle is tiled inside a clip
								// that stops at the right cap. The clip is then narrowed by one
								// cap width on each side so the label stays between the caps.
								int edge = Engine.imageWidth(3);
								int left = clipX;
								int right = left + clipWidth - edge;
								int x = left;
								Engine.drawFrame(graphics, left, clipY, 3, 0 | frameOffset);
								Engine.drawFrame(graphics, right, clipY, 3, 2 | frameOffset);
								graphics.clipRect(left, clipY, right - left, clipHeight);
								while((x += edge) < right)
								{
									Engine.drawFrame(graphics, x, clipY, 3, 1 | frameOffset);
								}
								graphics.setClip(clipX, clipY, clipWidth, clipHeight);
								clipX += edge;
								clipWidth -= edge << 1;
								clipY++;
								clipMidY++;
								break;
							}
							default:
								break;
						}
						if(type == 204)
						{
							int box = Engine.imageWidth(5);
							// The checkbox frame is its checked state in slot 7, and the label
							// starts after the box plus 10 px.
							Engine.drawFrame(graphics, clipX + 5 + box / 2, clipMidY, 5, it[7], Graphics.VCENTER | Graphics.HCENTER);
							clipX += box + 10;
							clipWidth -= box + 10;
						}
						int style;
						int color;
						int outline;
						// Type 202 uses style 1 with its own colours; every disabled item is drawn
						// with colour 13 and no outline.
						if(enabled)
						{
							if(selected)
							{
								if(type == 202)
								{
									style = 1;
									color = Engine.getColor(7);
									outline = Engine.getColor(8);
								}
								else
								{
									style = 0;
									color = Engine.getColor(16);
									outline = Engine.getColor(17);
								}
							}
							else if(type == 202)
							{
								style = 1;
								color = Engine.getColor(5);
								outline = Engine.getColor(6);
							}
							else
							{
								style = 0;
								color = Engine.getColor(13);
								outline = 0;
							}
						}
						else
						{
							style = 0;
							color = Engine.getColor(13);
							outline = 0;
						}
						drawLabel(graphics, Engine.getString(it[3]), 1, Graphics.VCENTER | Graphics.HCENTER, style, color, outline, selected);
						// Only the focused 203 item shows its description, one and a half lines
						// below the label, to match the height onFocusChanged gave it.
						if(type == 203 && selected)
						{
							clipY += Engine.fontHeight(1) * 3 / 2;
							drawLines(graphics, getItemLines(i), Graphics.VCENTER | Graphics.LEFT, 0, enabled ? Engine.getColor(16) : Engine.getColor(13), 0);
						}
						break;
					}
					case 205:
					{
						clipMidY = itemY;
						// Example: value 7 of max 10 gives 70%, and the knob sits 70% of the way
						// along the bar's inner width, between the end caps.
						int percent = it[5] * 100 / it[4];
						String text = String.valueOf(percent) + "%";
						int color = selected ? Engine.getColor(16) : Engine.getColor(13);
						int outline = Engine.getColor(17);
						String[] lines = new String[1];
						lines[0] = text;
						drawLinesCentered(graphics, lines, 1, Graphics.TOP | Graphics.HCENTER, selected ? 1 : 0, color, outline, clipMidY);
						clipY += Engine.fontHeight(1);
						int barHeight = Engine.imageHeight(6);
						int barEdge = Engine.imageWidth(6);
						int knobX = clipX + barEdge + (clipWidth - (barEdge << 1)) * percent / 100;
						Engine.drawBar(graphics, clipX, clipY, clipWidth, 6);
						Engine.drawFrame(graphics, knobX, clipY + barHeight / 2, 7, selected ? 1 : 0);
						break;
					}
					case 207:
					case 208:
					case 209:
					case 210:
					{
						int value = it[5];
						int min = it[3];
						int max = it[4];
						String text = null;
						int width = 0;
						switch(type)
						{
							case 207:
								// Values: 207 shows an hour from Clock.hours, 208 a string at
								// value+104, 209 the number, and 210 the image 124 + 2*value,
								// drawn directly.
								text = Clock.hours[value] + ":00";
								break;
							case 208:
								text = Engine.getString(value + 104);
								break;
							case 209:
								text = Integer.toString(value);
								break;
							case 210:
							{
								int image;
								width = Engine.imageWidth(image = 124 + (value << 1));
								Engine.drawFrame(graphics, clipX + clipWidth / 2, itemY, image, selected ? 2 : 0, Graphics.TOP | Graphics.HCENTER);
								break;
							}
							default:
								break;
						}
						if(text != null)
						{
							int textWidth = Engine.stringWidth(text, Engine.getFont(1));
							int arrowWidth = Engine.imageWidth(8);
							// The text box is capped so that two arrow images and 10 px still fit
							// in the item width.
							width = Math.min(textWidth + 10, clipWidth - (arrowWidth << 1) - 10);
						}
						clipX += (clipWidth - width) / 2;
						clipWidth = width;
						// An arrow is drawn only on a side where the value can still move.
						if(value > min)
						{
							Engine.drawFrame(graphics, clipX, clipMidY, 8, selected ? 5 : 9, Graphics.VCENTER | Graphics.RIGHT);
						}
						if(value < max)
						{
							Engine.drawFrame(graphics, clipX + clipWidth, clipMidY, 8, selected ? 6 : 10, Graphics.VCENTER | Graphics.LEFT);
						}
						if(text != null)
						{
							drawLabel(graphics, text, 1, Graphics.VCENTER | Graphics.HCENTER, 0, Engine.getColor(selected ? 16 : 13), Engine.getColor(selected ? 17 : 14), selected);
						}
						break;
					}
					default:
						break;
				}
			}
			// Stops once an item's bottom passes the view bottom; later items are not visited.
			if((itemY += height) > viewBottom)
			{
				break;
			}
		}
		// The full-screen clip is restored so later drawing is not cut off.
		graphics.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
	}

	//Keys: 2 up, 3 left, 4 right, 5 down, 6 fire, 7 left soft key, 8 right soft key
	public final boolean keyPressed(int key, boolean pressed, boolean repeated)
	{
		// The selected item's own handler runs first. If it does not consume the key, the generic
		// navigation below runs, and if that does not consume it either, screen-specific keys get
		// the last chance.
		boolean handled;
		if(!(handled = handleItemKey(this, items[selectedIndex][0], items[selectedIndex], key)))
		{
			switch(key)
			{
				case 2:
					labelLaidOut = false;
					if(numItems != 0)
					{
						// On a focusable item a press jumps to the previous scroll stop. A held
						// key does nothing, and going above the first reachable item wraps to the
						// last one.
						if(isFocusable(items[selectedIndex][0]))
						{
							if(!repeated)
							{
								int target;
								if((target = selectedIndex - 1) >= 0)
								{
									int j = target;
									while(j > 0 && !isScrollStop(j))
									{
										j--;
									}
									// If the search reaches index 0 without finding a stop, the
									// item just above is used.
									target = j > 0 ? j : target;
								}
								if(target < 0 || target < findTopItem())
								{
									target = numItems - 1;
								}
								scrollToItem(target, key);
							}
							break;
						}
						// Over non-focusable text the view scrolls 16 px per press, and the
						// selection moves up only once the goal passes the item's top.
						scrollGoal -= 16;
						if(scrollGoal >= itemHeights[selectedIndex] && scrollGoal >= viewHeight / 2)
						{
							break;
						}
						if(selectedIndex > 0 && selectedIndex > findTopItem())
						{
							scrollToItem(selectedIndex - 1, key);
							break;
						}
						if(!repeated)
						{
							scrollToItem(numItems - 1, key);
							break;
						}
						// A held key stops at the top instead of wrapping to the end.
						scrollGoal = viewHeight / 2;
					}
					break;
				case 5:
					labelLaidOut = false;
					if(numItems != 0)
					{
						if(isFocusable(items[selectedIndex][0]))
						{
							if(!repeated)
							{
								int target;
								if((target = selectedIndex + 1) < numItems)
								{
									int j = target;
									while(j < numItems && !isScrollStop(j))
									{
										j++;
									}
									target = j < numItems ? j : target;
								}
								if(target >= numItems)
								{
									target = 0;
								}
								scrollToItem(target, key);
							}
							break;
						}
						scrollGoal += 16;
						// itemHeights[selectedIndex + 1] is the next item's top, or the total
						// height for the last item.
						if(scrollGoal < itemHeights[selectedIndex + 1] && scrollGoal <= contentHeight - viewHeight / 2)
						{
							break;
						}
						if(selectedIndex < numItems - 1)
						{
							scrollToItem(selectedIndex + 1, key);
							break;
						}
						if(!repeated)
						{
							scrollToItem(0, key);
							break;
						}
						// A held key at the end stays at the bottom clamp, still no lower than
						// viewHeight/2.
						scrollGoal = contentHeight - viewHeight / 2;
						if(scrollGoal < viewHeight / 2)
						{
							scrollGoal = viewHeight / 2;
						}
					}
					break;
				case 6:
					if(midSoftKey != -1 && !repeated)
					{
						HG.handleCommand(midSoftKey, -1);
						handled = true;
						break;
					}
					if(numItems != 0 && !repeated)
					{
						handled = activateItem(selectedIndex);
					}
					break;
				// The left soft key is always consumed. 4102 activates the selection, any other
				// set command goes to HG.handleCommand, and -1 does nothing.
				case 7:
					if(leftSoftKey == 4102)
					{
						if(!repeated)
						{
							activateItem(selectedIndex);
						}
					}
					else if(leftSoftKey != -1)
					{
						HG.handleCommand(leftSoftKey, leftSoftKeyArg);
					}
					handled = true;
					break;
				case 8:
					// The right soft key sends its command even when it is -1.
					HG.handleCommand(rightSoftKey, rightSoftKeyArg);
					handled = true;
					break;
				default:
					break;
			}
		}
		if(!handled)
		{
			boolean screenHandled = false;
			// On these screens a type-206 first item takes the left and right keys whatever is
			// selected. Screen 18 calls HG.showPrevious or HG.showNext and rebuilds itself.
			switch(currentScreen)
			{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				{
					int[] first;
					if((first = items[0])[0] == 206)
					{
						screenHandled = handleItemKey(this, 206, first, key);
					}
					break;
				}
				case 18:
					switch(key)
					{
						case 3:
							HG.showPrevious();
							openScreen(18, false);
							screenHandled = true;
							break;
						case 4:
							HG.showNext();
							openScreen(18, false);
							screenHandled = true;
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			// Replaces handled, so a key that gets no screen-level match is reported as unhandled.
			handled = screenHandled;
		}
		return handled;
	}

	private void drawLabel(Graphics graphics, String text, int font, int anchor, int style, int color, int outline, boolean selected)
	{
		// The focused label of the active menu is drawn from the cached layout once scrolling
		// stops. Any label that does not fit is drawn left-aligned from clipX instead of centred.
		if(selected && !scrolling && HG.currentMenu() == this)
		{
			if(!labelLaidOut)
			{
				labelLaidOut = true;
				labelLayout = Engine.layoutText(labelLayout, text, 1, clipX, clipY, clipWidth, clipHeight, Graphics.VCENTER | Graphics.HCENTER, style, color, outline);
			}
			Engine.drawLaidOutText(graphics, labelLayout, text, 1);
			Engine.resetClip(graphics);
			return;
		}
		graphics.setClip(clipX, viewTop, clipWidth, viewHeight);
		int x = clipX;
		int y = clipMidY;
		if(Engine.stringWidth(text, Engine.getFont(1)) < clipWidth)
		{
			x += clipWidth / 2;
		}
		else
		{
			anchor = Graphics.VCENTER | Graphics.LEFT;
		}
		Engine.drawString(graphics, x, y, text, 1, anchor, style, color, outline);
	}

	private void drawLinesCentered(Graphics graphics, String[] lines, int font, int anchor, int style, int color, int outline, int y)
	{
		// Lines are centred on the view, not on the item's clip, and run down from y.
		int x = (viewLeft + viewRight) / 2;
		for(int i = 0; i < lines.length; i++)
		{
			Engine.drawString(graphics, x, y + i * Engine.fontHeight(1), lines[i], 1, Graphics.TOP | Graphics.HCENTER, style, color, outline);
		}
	}

	private void drawLines(Graphics graphics, String[] lines, int anchor, int style, int color, int outline)
	{
		drawLineRange(graphics, lines, 0, lines.length, 1, anchor, style, color, outline);
	}

	/**
	 * count is added to start and then capped at lines.length. Lines wholly above viewTop are
	 * skipped, and drawing stops as soon as the next line would start below viewBottom.
	 */
	private void drawLineRange(Graphics graphics, String[] lines, int start, int count, int font, int anchor, int style, int color, int outline)
	{
		int lineHeight = Engine.fontHeight(1);
		int end = start + count;
		int x = clipX;
		int y = clipY;
		if((anchor & Graphics.HCENTER) != 0)
		{
			x += clipWidth / 2;
		}
		else if((anchor & Graphics.RIGHT) != 0)
		{
			x += clipWidth;
		}
		if(end > lines.length)
		{
			end = lines.length;
		}
		graphics.setClip(graphics.getClipX(), viewTop, graphics.getClipWidth(), viewHeight);
		for(; start < end; start++)
		{
			if(y + lineHeight > viewTop)
			{
				Engine.drawString(graphics, x, y, lines[start], 1, anchor, style, color, outline);
			}
			if((y += lineHeight) > viewBottom)
			{
				return;
			}
		}
	}

	private static void buildScreen(MenuScreen menu, int screen)
	{
		// For screen 0, an extra 202 button is inserted at position 1 (or 0 in an empty menu). Its
		// command is 24577 when info.mode is 0 and 24578 for any other mode except -1.
		if(moreGamesInfo != null)
		{
			b info = moreGamesInfo;
			if(menu != null && info.mode != -1)
			{
				switch(menu.currentScreen)
				{
					case 0:
					{
						int position;
						if((position = menu.numItems) > 0)
						{
							position = 1;
						}
						if(info.mode == 0)
						{
							menu.insertItem(new int[]{202, 0, 0, info.nameId, 24577, 0}, position);
							break;
						}
						menu.insertItem(new int[]{202, 0, 0, info.nameId, 24578, 0}, position);
						break;
					}
					default:
						break;
				}
			}
		}
		switch(screen)
		{
			case 0:
				Engine.playMusic(1);
				return;
			case 1:
			{
				StringBuffer buffer = new StringBuffer();
				for(int i = 0; i < Clock.hours.length; i++)
				{
					// Builds one block of text from all stats rows; Engine.addText gives back a
					// text id, which is then used like any other string id.
					buffer.append(Clock.hours[i]).append(" : 00").append('\n').append(HG.stats[i]).append('\n').append('\n');
				}
				menu.addItem(101, 200);
				menu.addTextItem(109, Graphics.LEFT);
				menu.addTextItem(Engine.addText(buffer.toString()), Graphics.LEFT);
				return;
			}
			case 2:
			{
				StringBuffer buffer = new StringBuffer();
				Hashtable values = new Hashtable();
				for(int i = 1; i <= 3; i++)
				{
					// The Hashtable supplies the values for Engine.format; the same keys are
					// overwritten on each loop pass.
					values.put("won", Integer.toString(HG.stats[i + 12]));
					values.put("total", Integer.toString(HG.stats[i + 9]));
					buffer.append(Engine.getString(i + 104)).append('\n').append(Engine.format(Engine.getString(256), values)).append('\n').append('\n');
				}
				menu.addItem(101, 201);
				menu.addTextItem(244, Graphics.LEFT);
				menu.addTextItem(Engine.addText(buffer.toString()), Graphics.LEFT);
				return;
			}
			case 3:
			{
				StringBuffer buffer = new StringBuffer();
				Hashtable values = new Hashtable();
				for(int i = 1; i <= 3; i++)
				{
					int time = HG.stats[i + 19];
					int seconds = time % 60;
					int totalMinutes = time / 60;
					int minutes = totalMinutes % 60;
					int hours = totalMinutes / 60;
					values.put("kills", Integer.toString(HG.stats[i + 22]));
					// Hours appear only when non-zero. Example: 3725 seconds gives 1 : 02 : 05,
					// and 125 seconds gives 02 : 05.
					values.put("time", (hours != 0 ? hours + " : " : "") + (minutes < 10 ? "0" : "") + minutes + " : " + (seconds < 10 ? "0" : "") + seconds);
					buffer.append(Engine.getString(i + 104)).append('\n').append(Engine.format(Engine.getString(250), values)).append('\n').append('\n');
				}
				values.put("won", Integer.toString(HG.stats[27]));
				values.put("total", Integer.toString(HG.stats[26]));
				buffer.append(Engine.format(Engine.getString(253), values)).append('\n').append('\n');
				// Removing "total" leaves only "won" for the next format.
				values.remove("total");
				values.put("won", Integer.toString(HG.stats[28]));
				buffer.append(Engine.format(Engine.getString(246), values)).append('\n').append('\n');
				menu.addItem(101, 202);
				menu.addTextItem(251, Graphics.LEFT);
				menu.addTextItem(Engine.addText(buffer.toString()), Graphics.LEFT);
				return;
			}
			case 4:
			{
				StringBuffer buffer = new StringBuffer();
				Hashtable values = new Hashtable();
				for(int i = 1; i <= 3; i++)
				{
					values.put("won", Integer.toString(HG.stats[i + 32]));
					values.put("total", Integer.toString(HG.stats[i + 29]));
					buffer.append(Engine.getString(i + 104)).append('\n').append(Engine.format(Engine.getString(256), values)).append('\n').append('\n');
				}
				menu.addItem(101, 203);
				menu.addTextItem(247, Graphics.LEFT);
				menu.addTextItem(Engine.addText(buffer.toString()), Graphics.LEFT);
				return;
			}
			case 5:
			{
				StringBuffer buffer = new StringBuffer();
				Hashtable values = new Hashtable();
				for(int i = 1; i <= 3; i++)
				{
					values.put("won", Integer.toString(HG.stats[i + 42]));
					values.put("total", Integer.toString(HG.stats[i + 39]));
					buffer.append(Engine.getString(i + 104)).append('\n').append(Engine.format(Engine.getString(256), values)).append('\n').append('\n');
				}
				menu.addItem(101, 204);
				menu.addTextItem(255, Graphics.LEFT);
				menu.addTextItem(Engine.addText(buffer.toString()), Graphics.LEFT);
				return;
			}
			case 6:
			{
				StringBuffer buffer = new StringBuffer();
				for(int i = 1; i <= 3; i++)
				{
					int time = HG.stats[i + 45];
					int minutes = time / 60;
					int seconds = time % 60;
					// Minutes are not limited to 60 here: 125 seconds gives 2:05.
					buffer.append(Engine.getString(i + 104)).append('\n').append(minutes).append(':');
					if(seconds < 10)
					{
						buffer.append('0');
					}
					buffer.append(seconds).append('\n').append('\n');
				}
				menu.addItem(101, 205);
				menu.addTextItem(254, Graphics.LEFT);
				menu.addTextItem(Engine.addText(buffer.toString()), Graphics.LEFT);
				return;
			}
			case 7:
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append(Engine.getString(245)).append('\n').append(HG.stats[50]).append('\n').append('\n')
						.append(Engine.getString(243)).append('\n').append(HG.stats[51]).append('\n').append('\n')
						.append(Engine.getString(252)).append('\n').append(HG.stats[52]).append('\n').append('\n')
						.append(Engine.getString(242)).append('\n').append(HG.stats[53]).append('\n').append('\n')
						.append(Engine.getString(249)).append('\n').append(HG.stats[54]).append('\n').append('\n');
				menu.addItem(101, 248);
				menu.addTextItem(Engine.addText(buffer.toString()), Graphics.LEFT);
				break;
			}
			case 8:
				// The item at index 1 is removed when gameState is 0, and a 10 px spacer and a 201
				// button are added when HG.canContinue() allows.
				if(HG.gameState == 0)
				{
					menu.removeItem(1);
				}
				if(HG.canContinue())
				{
					menu.addItem(107, 10);
					menu.addItemWithArgs(201, 258, 20489, 0);
					return;
				}
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			{
				// The level is read from the first item's slot 3. For a locked level every other
				// item is dropped, the left key is cleared and text 214 is shown.
				int level = menu.items[0][3];
				if(!HG.isUnlocked(level))
				{
					while(menu.numItems > 1)
					{
						menu.removeItem(1);
					}
					menu.leftSoftKey = -1;
					menu.leftSoftKeyIcon = 0;
					menu.addTextItem(214, Graphics.LEFT);
					return;
				}
				break;
			}
			case 17:
			{
				byte selected = HG.getSetting(14);
				menu.addItem(101, selected + 15);
				if(HG.isAvailable(selected))
				{
					menu.addTextItem(selected + 23, Graphics.LEFT);
					// The confirm key gets the screen's sub index as its argument only when the
					// choice is available; otherwise it is removed.
					menu.leftSoftKeyArg = menu.currentSubIndex;
					return;
				}
				menu.addTextItem(193, Graphics.LEFT);
				menu.leftSoftKey = -1;
				return;
			}
			case 18:
			{
				int rank = HG.records.getRank(HG.selection);
				// rank 0 counts the same as rank 1. Example: selection 2 with rank 3 gives index
				// 8, so title 39, image 157 and label 51.
				int index = HG.selection * 3 + (rank == 0 ? 0 : rank - 1);
				menu.addItem(101, index + 31);
				menu.addItemWithArgs(105, index + 149, 0, index + 43);
				menu.rightSoftKey = 4101;
				menu.rightSoftKeyIcon = 2;
				return;
			}
			case 21:
				HG.quit();
				return;
			case 40:
				menu.insertItem(new int[]{102, 0, 0, Engine.addText("(c) " + "20-05-2009 17:21:03".substring(6, 10)), 20}, 0);
				menu.insertItem(new int[]{102, 0, 0, Engine.addText(HG.instance.getAppProperty("MIDlet-Version")), 20}, 3);
				return;
			case 42:
			{
				// With a resume screen set, the left key becomes command 7 with no further
				// argument; otherwise it is command 2 with the mode as its argument.
				if(HG.resumeScreen != -1)
				{
					menu.leftSoftKey = 7;
					return;
				}
				int state;
				switch(state = HG.getMode())
				{
					case 7:
					case 8:
						// Modes 7 and 8 are sent as 2.
						state = 2;
						break;
					default:
						break;
				}
				menu.leftSoftKey = 2;
				menu.leftSoftKeyArg = state;
				return;
			}
			default:
				break;
		}
	}

	private static void onFocusChanged(MenuScreen menu, int index, int type, int[] item, boolean focused)
	{
		// Type 203 is one line tall unless focused, when its description lines are added. Value
		// items remove the automatic 4102 left key, since left and right change their value
		// instead.
		switch(type)
		{
			case 203:
				item[1] = Engine.fontHeight(1);
				if(focused && menu.getItemLines(index) != null)
				{
					item[1] += menu.getItemLines(index).length * Engine.fontHeight(1);
					return;
				}
				break;
			case 205:
				return;
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
				if(menu.leftSoftKey == 4102)
				{
					menu.leftSoftKey = -1;
				}
				break;
			default:
				break;
		}
	}

	private static boolean applyItem(int type, int[] item)
	{
		// A checked box writes its value it[6] to setting it[5], and an unchecked one writes 0. It
		// always returns false, so a fire press on an item handled here falls through to the
		// screen-level keys.
		switch(type)
		{
			case 204:
				HG.setSetting(item[5], item[7] != 0 ? item[6] : 0);
				break;
			default:
				break;
		}
		return false;
	}

	private static boolean handleItemKey(MenuScreen menu, int type, int[] item, int key)
	{
		boolean handled = false;
		// Type 205 changes the value without reporting the key as handled, so keyPressed still
		// checks the key at screen level.
		switch(type)
		{
			case 205:
				switch(key)
				{
					case 3:
					{
						int value;
						// Steps down by it[7], clamped at the minimum it[3].
						if((value = HG.getSetting(item[6]) - item[7]) < item[3])
						{
							value = item[3];
						}
						item[5] = value;
						//Raising one of the settings 4 and 5 resets the other one
						int other = 4;
						if(item[6] == 4)
						{
							other = 5;
						}
						for(int i = 0; i < menu.numItems; i++)
						{
							int[] otherItem;
							if((otherItem = menu.items[i])[0] == 205 && otherItem[6] == other)
							{
								HG.setSetting(otherItem[6], otherItem[3]);
								otherItem[5] = otherItem[3];
								break;
							}
						}
						HG.setSetting(item[6], value);
						if(item[6] == 4)
						{
							// Setting 4 gets a track from getMusicTrack; any other setting stops
							// current sounds and passes 17 to SoundManager.handleSound.
							SoundManager.handleSound(item[6], getMusicTrack());
							break;
						}
						Engine.stopSounds();
						SoundManager.handleSound(item[6], 17);
						break;
					}
					case 4:
					{
						int value;
						// Same as the left key but stepping up, clamped at the maximum it[4], and
						// the paired setting is reset here too.
						if((value = HG.getSetting(item[6]) + item[7]) > item[4])
						{
							value = item[4];
						}
						item[5] = value;
						int other = 4;
						if(item[6] == 4)
						{
							other = 5;
						}
						for(int i = 0; i < menu.numItems; i++)
						{
							int[] otherItem;
							if((otherItem = menu.items[i])[0] == 205 && otherItem[6] == other)
							{
								HG.setSetting(otherItem[6], otherItem[3]);
								otherItem[5] = otherItem[3];
								break;
							}
						}
						HG.setSetting(item[6], value);
						if(item[6] == 4)
						{
							SoundManager.handleSound(item[6], getMusicTrack());
							break;
						}
						Engine.stopSounds();
						SoundManager.handleSound(item[6], 17);
						break;
					}
					default:
						break;
				}
				break;
			case 206:
				switch(key)
				{
					case 3:
						// Slots 4 and 5 hold the screens to the left and right, and -1 means there
						// is no neighbour. They open in place without pushing.
						if(item[4] != -1)
						{
							menu.openScreen(item[4], false);
							handled = true;
						}
						break;
					case 4:
						if(item[5] != -1)
						{
							menu.openScreen(item[5], false);
							handled = true;
						}
						break;
					default:
						break;
				}
				break;
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
				switch(key)
				{
					case 3:
					case 4:
						// Left and right are always consumed for these types, even at the range
						// limit, so they never reach the screen-level handlers.
						handled = true;
						break;
					default:
						break;
				}
				switch(key)
				{
					case 3:
					{
						int value;
						if((value = HG.getSetting(item[6]) - item[7]) < item[3])
						{
							value = item[3];
						}
						int setting = item[6];
						item[5] = value;
						HG.setSetting(setting, value);
						// Clearing labelLaidOut makes the focused value text be laid out again
						// with its new value.
						labelLaidOut = false;
						break;
					}
					case 4:
					{
						int value;
						if((value = HG.getSetting(item[6]) + item[7]) > item[4])
						{
							value = item[4];
						}
						int setting = item[6];
						item[5] = value;
						HG.setSetting(setting, value);
						labelLaidOut = false;
						break;
					}
					default:
						break;
				}
				if(type == 211 && handled)
				{
					// Type 211 rebuilds the whole screen after a change, keeping the selection and
					// the scroll.
					menu.refresh(false);
				}
				break;
			default:
				break;
		}
		return handled;
	}

	public static void paintBackground(Graphics graphics, MenuScreen menu)
	{
		// Layouts 4 to 7 draw a filled backdrop, a top image and a panel behind the view. Layouts
		// 5 to 7 also draw a row of four 19 px tabs above the panel.
		switch(menu.layout)
		{
			case 4:
				Engine.fillScreen(graphics, Engine.getColor(9));
				Engine.drawImage(graphics, Engine.screenWidth / 2, 0, 0);
				Engine.drawPanel(graphics, menu.viewLeft, menu.viewTop, menu.viewWidth, Engine.screenHeight - menu.viewTop, 11, 28, -1);
				return;
			case 5:
			case 6:
			{
				Engine.fillScreen(graphics, Engine.getColor(9));
				Engine.drawImage(graphics, Engine.screenWidth / 2, 0, 0);
				Engine.drawPanel(graphics, menu.viewLeft, menu.viewTop, menu.viewWidth, Engine.screenHeight - menu.viewTop, 11, 28, -1);
				int level;
				int first = (level = menu.items[0][3]) - 1;
				int tabHeight = Engine.imageHeight(11);
				int x = menu.viewLeft;
				int y = menu.viewTop - tabHeight - 19;
				int count = menu.layout == 5 ? 7 : 6;
				// Example for layout 5 with level 5: first is 4, the start is min(4, 7-4) = 3, so
				// tabs 3 to 6 are shown and tab 5 is raised.
				int tab = Math.min(Math.max(first, 0), count - 4);
				Engine.drawImage(graphics, x - 3, y - 3, 120);
				int drawn = 0;
				while(drawn < 4)
				{
					int tabX = x;
					int tabY = y;
					if(tab == level)
					{
						Engine.drawImage(graphics, x + (19 - Engine.imageWidth(121)) / 2, y + 19 - Engine.imageHeight(121), 121);
						tabY--;
						if(tab != 0)
						{
							// The arrows beside the raised tab are left out at the first and last
							// tab, and use their bright frames while item 0 is selected.
							Engine.drawFrame(graphics, menu.viewLeft - 5, y + 9, 8, menu.selectedIndex == 0 ? 5 : 9, Graphics.VCENTER | Graphics.RIGHT);
						}
						if(tab != count - 1)
						{
							Engine.drawFrame(graphics, menu.viewLeft + 76 + 5, y + 9, 8, menu.selectedIndex == 0 ? 6 : 10, Graphics.VCENTER | Graphics.LEFT);
						}
					}
					Engine.drawFrame(graphics, tabX, tabY, HG.isUnlocked(tab) ? 9 : 10, tab);
					drawn++;
					tab++;
					x += 19;
				}
				return;
			}
			case 7:
			{
				Engine.fillScreen(graphics, Engine.getColor(9));
				Engine.drawImage(graphics, Engine.screenWidth / 2, 0, 0);
				Engine.drawPanel(graphics, menu.viewLeft, menu.viewTop, menu.viewWidth, Engine.screenHeight - menu.viewTop, 11, 28, -1);
				byte selected;
				int first = (selected = HG.getSetting(14)) - 1;
				int tabHeight = Engine.imageHeight(11);
				int x = menu.viewLeft;
				int y = menu.viewTop - tabHeight - 19;
				// Example: with selection 6 the start is min(5, 4) = 4, so tabs 4 to 7 are shown;
				// the start never passes 4, and 7 is treated as the last tab.
				int start = Math.min(Math.max(first, 0), 4);
				Engine.drawImage(graphics, x - 3, y - 3, 120);
				int drawn = 0;
				int tab = start;
				while(drawn < 4)
				{
					int tabX = x;
					int tabY = y;
					if(tab == selected)
					{
						Engine.drawImage(graphics, x + (19 - Engine.imageWidth(121)) / 2, y + 19 - Engine.imageHeight(121), 121);
						tabY--;
						if(tab != 0)
						{
							Engine.drawFrame(graphics, menu.viewLeft - 5, y + 9, 8, menu.selectedIndex == 0 ? 5 : 9, Graphics.VCENTER | Graphics.RIGHT);
						}
						if(tab != 7)
						{
							Engine.drawFrame(graphics, menu.viewLeft + 76 + 5, y + 9, 8, menu.selectedIndex == 0 ? 6 : 10, Graphics.VCENTER | Graphics.LEFT);
						}
					}
					// Each tab uses image 124 + 2*tab, plus 1 when that choice is not available.
					Engine.drawFrame(graphics, tabX, tabY, 124 + (tab << 1) + (HG.isAvailable(tab) ? 0 : 1), tab == selected ? 2 : 0, Graphics.TOP | Graphics.LEFT);
					drawn++;
					tab++;
					x += 19;
				}
				return;
			}
			default:
				Engine.fillScreen(graphics, Engine.getColor(9));
				Engine.drawImage(graphics, Engine.screenWidth, Engine.screenHeight, 2);
				Engine.drawImage(graphics, Engine.screenWidth / 2, 0, 0);
				return;
		}
	}

	public static void paint(Graphics graphics, MenuScreen menu)
	{
		String title;
		if((title = menu.title) != null)
		{
			//Title bar: tiled middle with caps on both sides
			int edge = Engine.imageWidth(1);
			// The width is rounded up to a whole number of tiles. Example: edge 8 with a 50 px
			// title gives (52+8)/8*8 = 56, so the tiles run from x=92 to 140 on a 240 px screen,
			// with caps at 84 and 148.
			int width = (Math.min(Engine.stringWidth(title, Engine.getFont(0)) + 2, Engine.screenWidth - edge * 3) + edge) / edge * edge;
			int left = (Engine.screenWidth - width) / 2;
			int right = Engine.screenWidth - left - edge;
			for(int x = left; x <= right; x += edge)
			{
				Engine.drawFrame(graphics, x, 0, 1, 1);
			}
			Engine.drawFrame(graphics, left - edge, 0, 1, 0);
			Engine.drawFrame(graphics, right + edge, 0, 1, 2);
			int height = Engine.imageHeight(1) - 4;
			int color = Engine.getColor(10);
			int outline = Engine.getColor(11);
			if(menu.title != null)
			{
				if(menu.titleLayout == null)
				{
					// The layout is built once per title and reused until setTitle clears it.
					menu.titleLayout = Engine.layoutText(menu.titleLayout, menu.title, 0, left, 0, width, height, Graphics.VCENTER | Graphics.HCENTER, 1, color, outline);
				}
				Engine.drawLaidOutText(graphics, menu.titleLayout, menu.title, 0);
				Engine.resetClip(graphics);
			}
		}
		switch(menu.layout)
		{
			case 3:
				graphics.setColor(Engine.getColor(9));
				graphics.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
				Engine.drawBox(graphics, menu.viewLeft, menu.viewTop, menu.viewWidth, menu.viewHeight);
				break;
			case 8:
				HG.paintScene(graphics);
				break;
			case 9:
			{
				HG.paintScene(graphics);
				Engine.drawPanel(graphics, menu.viewLeft, menu.viewTop, menu.viewWidth, Engine.screenHeight - menu.viewTop, 11, 28, -1);
				// Shifts the overlay up so that it ends just above the panel, then undoes the
				// shift.
				int offset = menu.viewTop - Engine.screenHeight - Engine.imageHeight(11);
				graphics.translate(0, offset);
				HG.paintSceneOverlay(graphics);
				graphics.translate(0, -offset);
				break;
			}
			case 10:
				HG.paintScene(graphics);
				Engine.drawPanel(graphics, menu.viewLeft, menu.viewTop, menu.viewWidth, Engine.screenHeight - menu.viewTop, 11, 28, -1);
				break;
			default:
				break;
		}
		// Items are painted last, over the title and background.
		menu.paintItems(graphics);
	}

	public static void paintSoftKeys(Graphics graphics, MenuScreen menu)
	{
		Engine.resetClip(graphics);
		// The down arrow is drawn right of centre and the up arrow left of it; both rest on the
		// bottom edge.
		if(menu.canScrollDown)
		{
			Engine.drawFrame(graphics, Engine.screenWidth / 2 + 2, Engine.screenHeight, 8, 8);
		}
		if(menu.canScrollUp)
		{
			Engine.drawFrame(graphics, Engine.screenWidth / 2 - 2 - Engine.imageWidth(8), Engine.screenHeight, 8, 7);
		}
		if(menu.leftSoftKey != -1)
		{
			Engine.drawFrame(graphics, 0, Engine.screenHeight, 4, 0, Graphics.BOTTOM | Graphics.LEFT);
			Engine.drawFrame(graphics, 1, Engine.screenHeight, 8, menu.leftSoftKeyIcon);
		}
		if(menu.rightSoftKey != -1)
		{
			Engine.drawFrame(graphics, Engine.screenWidth, Engine.screenHeight, 4, 1, Graphics.BOTTOM | Graphics.RIGHT);
			Engine.drawFrame(graphics, Engine.screenWidth - Engine.imageWidth(8) - 1, Engine.screenHeight, 8, menu.rightSoftKeyIcon);
		}
	}

	public static byte[] defaultSettings()
	{
		// Indexes not set here stay 0.
		byte[] settings = new byte[15];
		settings[6] = 1;
		settings[7] = 0;
		settings[9] = 1;
		settings[11] = 10;
		settings[10] = 1;
		settings[13] = 0;
		settings[12] = 3;
		settings[8] = 1;
		settings[1] = 1;
		settings[2] = 0;
		settings[0] = 0;
		return settings;
	}

	/**
	 * Returns 1 whenever screen 0 appears anywhere in the current menu's back stack; otherwise
	 * picks a track from HG.getMode(), with 1 as the fallback.
	 */
	static int getMusicTrack()
	{
		MenuScreen menu = HG.currentMenu();
		boolean fromMainMenu = false;
		//Look for the main menu (screen 0) among the stacked screens
		if(menu != null && menu.menuStack != null)
		{
			int i = menu.menuStack.size();
			while(--i >= 0)
			{
				if(((Integer)((Object[])menu.menuStack.elementAt(i))[0]).intValue() == 0)
				{
					fromMainMenu = true;
					break;
				}
			}
		}
		if(!fromMainMenu)
		{
			switch(HG.getMode())
			{
				case 0:
				case 2:
					return 12;
				case 1:
				case 5:
				case 7:
					return 11;
				case 3:
					return 7;
				case 4:
					return 9;
				case 8:
					return 14;
				default:
					break;
			}
		}
		return 1;
	}

	public static boolean isMoreGamesShown()
	{
		// Reports false whenever there is no info object.
		if(moreGamesInfo != null)
		{
			return moreGamesShown;
		}
		return false;
	}

	public static void initMoreGames()
	{
		try
		{
			// If creating the instance throws, moreGamesInfo keeps its previous value, so it stays
			// null on a first call. Every other exception is also swallowed.
			if((moreGamesInfo = (b)Class.forName("b").newInstance()) != null)
			{
				b info = moreGamesInfo;
				info.properties = new Hashtable();
				if(!info.load())
				{
					info.mode = -1;
					return;
				}
				String name;
				// The display name falls back to text 220; a given name is added as new text.
				if((name = info.getProperty("moregames.name")) == null)
				{
					info.nameId = 220;
				}
				else
				{
					info.nameId = Engine.addText(name);
				}
				// The URL is first read from the application property whose key is given, then
				// from the plain property; any URL gives mode 0 and skips the game list.
				info.url = Engine.getAppProperty(info.getProperty("moregames.url.jad.key"));
				if(info.url == null)
				{
					info.url = info.getProperty("moregames.url");
				}
				if(info.url != null)
				{
					info.mode = 0;
					return;
				}
				int i = 0;
				// Counts moregames.game.1.name, moregames.game.2.name and so on, stopping at the
				// first gap. With no games the mode is -1, which hides the main-menu entry.
				while(info.getProperty("moregames.game." + (++i) + ".name") != null)
				{
					info.gameCount++;
				}
				if(info.gameCount <= 0)
				{
					info.mode = -1;
					return;
				}
				info.mode = 2;
			}
		}
		catch(Throwable t)
		{
		}
	}

	public static void openMoreGames(int action)
	{
		if(moreGamesInfo != null)
		{
			b info = moreGamesInfo;
			boolean shown;
			// Action 1 opens the URL without showing the page; every other action refreshes the
			// data and shows it.
			switch(action)
			{
				case 1:
					if(info.url != null && info.url.length() != 0)
					{
						Engine.openUrl(info.url);
					}
					shown = false;
					break;
				default:
					info.refresh();
					shown = true;
					break;
			}
			moreGamesShown = shown;
		}
	}

	public static void updateMoreGames()
	{
		if(moreGamesInfo != null)
		{
			b info = moreGamesInfo;
			// Once the delay has run out, the text moves 1 px per call, and only when it is taller
			// than its box. Whenever that branch is not taken, the delay counts down by 50
			// instead.
			if(info.lines != null && info.scrollDelay <= 0)
			{
				if(info.lines.length * Engine.fontHeight(1) > info.textHeight)
				{
					info.scroll++;
				}
			}
			else
			{
				info.scrollDelay -= 50;
			}
		}
	}

	public static void resetMoreGames()
	{
		if(moreGamesInfo != null)
		{
			moreGamesInfo.refresh();
		}
	}

	public static void paintMoreGames(Graphics graphics)
	{
		if(moreGamesInfo != null)
		{
			b info = moreGamesInfo;
			Engine.resetClip(graphics);
			Engine.fillScreen(graphics, 0);
			graphics.setColor(0xFFFFFF);
			if(info.logo != null)
			{
				graphics.drawImage(info.logo, Engine.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
			}
			//Scrolling description text
			int lineHeight = Engine.fontHeight(1);
			int textHeight = info.lines.length * lineHeight;
			int lineCount = textHeight > info.textHeight ? info.lines.length + 2 : info.lines.length;
			int y = info.textY - info.scroll % lineHeight;
			int line = info.scroll / lineHeight % lineCount;
			graphics.setClip(info.textX, info.textY, info.textWidth, info.textHeight);
			graphics.setFont(Engine.getFont(1));
			for(int i = 0; i < lineCount; i++)
			{
				if(line < info.lines.length)
				{
					graphics.drawString(info.lines[line], Engine.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
				}
				y += lineHeight;
				if(++line >= lineCount)
				{
					line = 0;
				}
			}
			boolean hasLink = false;
			if(info.getProperty("moregames.game." + info.selectedGame + ".link") != null)
			{
				hasLink = true;
			}
			if(info.icons != null && info.gameCount > 1)
			{
				// Each icon is drawn by clipping to one icon-width box and offsetting the strip
				// image so that the wanted slice falls inside it.
				graphics.setClip(0, 0, info.iconWidth, Engine.screenHeight);
				graphics.drawImage(info.icons, -(5 * info.iconWidth), (Engine.screenHeight >> 1) - (info.iconHeight >> 1), Graphics.TOP | Graphics.LEFT);
				graphics.setClip(Engine.screenWidth - info.iconWidth, 0, info.iconWidth, Engine.screenHeight);
				graphics.drawImage(info.icons, Engine.screenWidth - info.iconWidth - 4 * info.iconWidth, (Engine.screenHeight >> 1) - (info.iconHeight >> 1), Graphics.TOP | Graphics.LEFT);
			}
			// The bottom-left icon appears only when the selected game has a link property.
			if(hasLink && info.icons != null)
			{
				graphics.setClip(0, Engine.screenHeight - info.iconHeight, info.iconWidth, info.iconHeight);
				graphics.drawImage(info.icons, 0 * info.iconWidth, Engine.screenHeight - info.iconHeight, Graphics.TOP | Graphics.LEFT);
			}
			if(info.icons != null)
			{
				graphics.setClip(Engine.screenWidth - info.iconWidth, Engine.screenHeight - info.iconHeight, info.iconWidth, info.iconHeight);
				graphics.drawImage(info.icons, Engine.screenWidth - info.iconWidth - 1 * info.iconWidth, Engine.screenHeight - info.iconHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public static boolean moreGamesKey(int key)
	{
		if(moreGamesInfo == null)
		{
			return false;
		}
		b info = moreGamesInfo;
		boolean handled;
		switch(key)
		{
			case 3:
				// Left and right cycle selectedGame through 1 to gameCount, wrapping at both ends,
				// and refresh the data.
				if(info.selectedGame > 1)
				{
					info.selectedGame--;
				}
				else
				{
					info.selectedGame = info.gameCount;
				}
				info.refresh();
				handled = true;
				break;
			case 4:
				if(info.selectedGame < info.gameCount)
				{
					info.selectedGame++;
				}
				else
				{
					info.selectedGame = 1;
				}
				info.refresh();
				handled = true;
				break;
			case 7:
			{
				int game = info.selectedGame;
				String link;
				// The link comes from the application property named by the game's key, or else
				// from the plain link property; an empty link is ignored.
				if((link = Engine.getAppProperty(info.getProperty("moregames.game." + game + ".link.jad.key"))) == null)
				{
					link = info.getProperty("moregames.game." + game + ".link");
				}
				if(link != null && !link.equals(""))
				{
					Engine.openUrl(link);
				}
				handled = true;
				break;
			}
			case 8:
				// Key 8 hides the page and is always consumed.
				moreGamesShown = false;
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		boolean result = handled;
		if(!handled && moreGamesInfo != null && key == 8 && moreGamesShown)
		{
			moreGamesShown = false;
			result = true;
		}
		return result;
	}

}
