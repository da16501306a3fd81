import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * The game's one full-screen canvas and its services: the 50 ms tick, the keys in MenuScreen's
 * numbering, resources, strings, text, the placeholder pictures, effect fields, random numbers and
 * the sound table that SoundManager plays.
 */
public final class Engine extends Canvas implements Runnable
{
	public static int screenWidth;
	public static int screenHeight;
	public static boolean running = true;
	public static SoundManager sounds = null;
	private static Vector strings = null;
	private static final Random random = new Random();
	private static final Font[] fonts = {Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)};

	//Colours by index: 0 battle ground, 1 placeholder outline, 2 gauges, 3 page, 4 and 12 menu parts, 5..8 button labels,
	//9 menu background, 10 and 11 titles, 13 and 14 plain labels, 16 and 17 selected labels, 28 panels
	private static final int[] colors = {0x203040, 0x808890, 0x40C060, 0x101820, 0x304860, 0xFFE080, 0x402000, 0xFFFFFF, 0x804000, 0x102030, 0xFFD040, 0x403000, 0x5080B0, 0xA0A8B0, 0x203040, 0, 0xFFFFFF, 0x2060A0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x182838};

	//Placeholder pictures: first id, last id, width, height, frames, default anchor
	private static final int[] images = {
		0, 0, 120, 40, 1, Graphics.TOP | Graphics.HCENTER,
		1, 1, 8, 20, 3, Graphics.TOP | Graphics.LEFT,
		2, 2, 40, 40, 1, Graphics.BOTTOM | Graphics.RIGHT,
		3, 3, 6, 18, 19, Graphics.TOP | Graphics.LEFT,
		4, 4, 30, 16, 2, Graphics.TOP | Graphics.LEFT,
		5, 5, 12, 12, 2, Graphics.TOP | Graphics.LEFT,
		6, 6, 6, 8, 1, Graphics.TOP | Graphics.LEFT,
		7, 7, 8, 12, 2, Graphics.VCENTER | Graphics.HCENTER,
		8, 8, 10, 14, 11, Graphics.BOTTOM | Graphics.LEFT,
		9, 10, 19, 19, 7, Graphics.TOP | Graphics.LEFT,
		11, 11, 8, 8, 1, Graphics.TOP | Graphics.LEFT,
		89, 93, 16, 16, 1, Graphics.VCENTER | Graphics.HCENTER,
		120, 120, 82, 25, 1, Graphics.TOP | Graphics.LEFT,
		121, 121, 15, 3, 1, Graphics.TOP | Graphics.LEFT,
		124, 140, 18, 24, 3, Graphics.VCENTER | Graphics.HCENTER,
		141, 142, 8, 8, 1, Graphics.VCENTER | Graphics.HCENTER,
		143, 143, 24, 24, 8, Graphics.VCENTER | Graphics.HCENTER,
		149, 160, 40, 40, 1, Graphics.TOP | Graphics.LEFT
	};

	//Effect animations: id, frames, milliseconds a frame, loops (1) or ends (0); all drawn as image 91
	private static final int[] animations = {3, 4, 150, 1, 4, 6, 100, 0, 15, 4, 100, 1, 16, 5, 100, 0, 19, 4, 200, 1, 22, 4, 150, 1};

	//Sound table: 11 ints a sound, offsets as SoundManager reads them; ids 1..14 music, 17..32 sounds
	private static final int[] music = {1, 7, 9, 11, 12, 14};
	private static final int[] effects = {17, 23, 24, 25, 26, 27, 28, 29, 30, 32};
	public static final int soundCount = 33;
	public static final int[] soundData = new int[11 * soundCount];
	private static int soundIndex = 1;

	static
	{
		for(int id = 0; id < soundCount; id++)
		{
			soundData[id * 11] = 1;
			soundData[id * 11 + 1] = -1;
			soundData[id * 11 + 7] = -1;
		}
		for(int i = 0; i < music.length + effects.length; i++)
		{
			boolean isMusic = i < music.length;
			int at = 11 * (isMusic ? music[i] : effects[i - music.length]);
			soundData[at + 1] = isMusic ? 0x10 : 0x20;
			soundData[at + 2] = 6;
			soundData[at + 7] = isMusic ? 4 : 5;
			soundData[at + 9] = 1;
		}
	}

	public Engine()
	{
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	protected final void sizeChanged(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
	}

	public final void run()
	{
		while(running)
		{
			long start = System.currentTimeMillis();
			tick();
			repaint();
			long wait = 50 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 5 ? wait : 5);
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	//One 50 ms step of whatever is on screen
	public final synchronized void tick()
	{
		if(MenuScreen.isMoreGamesShown())
		{
			MenuScreen.updateMoreGames();
		}
		else if(HG.currentMenu() == null)
		{
			HG.updateBattle(50);
		}
	}

	protected final synchronized void paint(Graphics g)
	{
		MenuScreen menu;
		if(MenuScreen.isMoreGamesShown())
		{
			MenuScreen.paintMoreGames(g);
		}
		else if((menu = HG.currentMenu()) != null)
		{
			MenuScreen.paintBackground(g, menu);
			MenuScreen.paint(g, menu);
			MenuScreen.paintSoftKeys(g, menu);
		}
		else
		{
			fillScreen(g, colors[0]);
			HG.paintScene(g);
			HG.paintSceneOverlay(g);
		}
	}

	protected final void keyPressed(int keyCode)
	{
		key(keyCode, false);
	}

	protected final void keyRepeated(int keyCode)
	{
		key(keyCode, true);
	}

	private synchronized void key(int keyCode, boolean repeated)
	{
		int key = 0;
		switch(keyCode)
		{
			case -6:
				key = 7;
				break;
			case -7:
				key = 8;
				break;
			default:
				switch(getGameAction(keyCode))
				{
					case UP:
						key = 2;
						break;
					case LEFT:
						key = 3;
						break;
					case RIGHT:
						key = 4;
						break;
					case DOWN:
						key = 5;
						break;
					case FIRE:
						key = 6;
						break;
					default:
						return;
				}
				break;
		}
		MenuScreen menu;
		if(MenuScreen.isMoreGamesShown())
		{
			MenuScreen.moreGamesKey(key);
		}
		else if((menu = HG.currentMenu()) != null)
		{
			menu.keyPressed(key, true, repeated);
		}
		else
		{
			HG.battleKey(key);
		}
		repaint();
	}

	protected final void hideNotify()
	{
		SoundManager.pauseAll();
	}

	protected final void showNotify()
	{
		SoundManager.resumeAll();
		MenuScreen.resetMoreGames();
	}

	//Resources

	public static final InputStream openStream(String name)
	{
		return Engine.class.getResourceAsStream(name);
	}

	//The lines of a UTF-8 text resource, or null when there is none
	public static final Vector readLines(String name)
	{
		InputStream in = openStream(name);
		if(in == null)
		{
			return null;
		}
		Vector lines = new Vector();
		try
		{
			StringBuffer buffer = new StringBuffer();
			byte[] chunk = new byte[1024];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int read;
			while((read = in.read(chunk)) > 0)
			{
				bytes.write(chunk, 0, read);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			for(int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				if(c == '\n')
				{
					lines.addElement(buffer.toString());
					buffer.setLength(0);
				}
				else if(c != '\r')
				{
					buffer.append(c);
				}
			}
			if(buffer.length() > 0)
			{
				lines.addElement(buffer.toString());
			}
		}
		catch(Exception e)
		{
		}
		return lines;
	}

	public static final String getAppProperty(String key)
	{
		return key == null ? null : HG.instance.getAppProperty(key);
	}

	public static final void openUrl(String url)
	{
		try
		{
			HG.instance.platformRequest(url);
		}
		catch(Exception e)
		{
		}
	}

	//Strings: line n of the resource /t is string n; texts made at run time follow them

	public static final String getString(int id)
	{
		if(strings == null)
		{
			strings = readLines("/t");
		}
		return id >= 0 && id < strings.size() ? (String)strings.elementAt(id) : null;
	}

	//Every text added stays for the whole run
	public static final int addText(String text)
	{
		getString(0);
		strings.addElement(text);
		return strings.size() - 1;
	}

	//Puts each value into the template's place of the same name, written {name}
	public static final String format(String template, Hashtable values)
	{
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int open;
		while((open = template.indexOf('{', start)) != -1)
		{
			int close = template.indexOf('}', open);
			Object value;
			if(close == -1 || (value = values.get(template.substring(open + 1, close))) == null)
			{
				break;
			}
			buffer.append(template.substring(start, open)).append(value);
			start = close + 1;
		}
		return buffer.append(template.substring(start)).toString();
	}

	//Text

	public static final Font getFont(int font)
	{
		return fonts[font];
	}

	public static final int fontHeight(int font)
	{
		return fonts[font].getHeight();
	}

	public static final int stringWidth(String text, Font font)
	{
		return font.stringWidth(text);
	}

	//Breaks at '\n' and between words; the first indentLines lines are indent narrower
	public static final String[] wrapText(String text, Font font, int width, int indentLines, int indent)
	{
		Vector lines = new Vector();
		int length = text.length();
		int start = 0;
		while(true)
		{
			int lineWidth = lines.size() < indentLines ? width - indent : width;
			int end = start;
			int space = -1;
			while(end < length && text.charAt(end) != '\n' && (end == start || font.substringWidth(text, start, end + 1 - start) <= lineWidth))
			{
				if(text.charAt(end) == ' ')
				{
					space = end;
				}
				end++;
			}
			int next = end + 1;
			if(end < length && text.charAt(end) != '\n')
			{
				//Too wide: break at the last space, or inside a word that has none
				next = space > start ? space + 1 : end;
				end = space > start ? space : end;
			}
			lines.addElement(text.substring(start, end));
			if(end >= length)
			{
				break;
			}
			start = next;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	//Anchors as Graphics, VCENTER allowed; style 1 draws an outline around the letters
	public static final void drawString(Graphics g, int x, int y, String text, int font, int anchor, int style, int color, int outline)
	{
		g.setFont(fonts[font]);
		if((anchor & Graphics.VCENTER) != 0)
		{
			y -= fonts[font].getHeight() / 2;
			anchor &= ~Graphics.VCENTER;
		}
		if((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
		{
			anchor |= Graphics.TOP;
		}
		if((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0)
		{
			anchor |= Graphics.LEFT;
		}
		if(style == 1)
		{
			g.setColor(outline);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	//A text placed in a box: x, y, width, height, anchor, style, colour, outline, sideways scroll
	public static final int[] layoutText(int[] cache, String text, int font, int x, int y, int w, int h, int anchor, int style, int color, int outline)
	{
		if(cache == null)
		{
			cache = new int[9];
		}
		cache[0] = x;
		cache[1] = y;
		cache[2] = w;
		cache[3] = h;
		cache[4] = anchor;
		cache[5] = style;
		cache[6] = color;
		cache[7] = outline;
		cache[8] = 0;
		return cache;
	}

	//Draws a laid out text in its box; a text wider than the box scrolls sideways, a pixel a call
	public static final void drawLaidOutText(Graphics g, int[] cache, String text, int font)
	{
		int x = cache[0];
		int w = cache[2];
		int y = cache[1] + cache[3] / 2;
		int width = stringWidth(text, fonts[font]);
		g.setClip(x, cache[1], w, cache[3]);
		if(width <= w)
		{
			int anchor = cache[4];
			x += (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
			drawString(g, x, y, text, font, anchor | Graphics.VCENTER, cache[5], cache[6], cache[7]);
			return;
		}
		int offset = cache[8]++ % (width + 20);
		drawString(g, x - offset, y, text, font, Graphics.LEFT | Graphics.VCENTER, cache[5], cache[6], cache[7]);
		drawString(g, x - offset + width + 20, y, text, font, Graphics.LEFT | Graphics.VCENTER, cache[5], cache[6], cache[7]);
	}

	public static final int getColor(int index)
	{
		return colors[index];
	}

	//Pictures: blank placeholders, menu parts drawn as plain boxes and the battle's as outlines

	private static int imageRow(int image)
	{
		for(int row = 0; row < images.length; row += 6)
		{
			if(image >= images[row] && image <= images[row + 1])
			{
				return row;
			}
		}
		return -1;
	}

	public static final int imageWidth(int image)
	{
		int row = imageRow(image);
		return row < 0 ? 0 : images[row + 2];
	}

	public static final int imageHeight(int image)
	{
		int row = imageRow(image);
		return row < 0 ? 0 : images[row + 3];
	}

	public static final int frameWidth(int image)
	{
		return imageWidth(image);
	}

	public static final int frameHeight(int image)
	{
		return imageHeight(image);
	}

	//All frames of the picture; placeholders have a single row of frames, so the row asked is not read
	public static final int frameCount(int image, int row)
	{
		int at = imageRow(image);
		return at < 0 ? 0 : images[at + 4];
	}

	public static final boolean hasAnimation(int image)
	{
		return imageRow(image) >= 0;
	}

	public static final int animationWidth(int image, int frame)
	{
		return imageWidth(image);
	}

	public static final int animationHeight(int image, int frame)
	{
		return imageHeight(image);
	}

	public static final void drawFrame(Graphics g, int x, int y, int image, int frame)
	{
		int row = imageRow(image);
		if(row >= 0)
		{
			drawFrame(g, x, y, image, frame, images[row + 5]);
		}
	}

	public static final void drawFrame(Graphics g, int x, int y, int image, int frame, int anchor)
	{
		int w = imageWidth(image);
		int h = imageHeight(image);
		if(w == 0)
		{
			return;
		}
		x -= (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
		y -= (anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0;
		if(image < 89 || image == 120 || image == 121)
		{
			//Menu parts are filled, lighter when selected or on
			g.setColor(colors[frame >= 16 || frame == 1 && (image == 5 || image == 7) ? 12 : 4]);
			g.fillRect(x, y, w, h);
			return;
		}
		g.setColor(colors[1]);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static final void drawImage(Graphics g, int x, int y, int image)
	{
		drawFrame(g, x, y, image, 0);
	}

	public static final void drawSprite(Graphics g, int x, int y, int image, int frame)
	{
		drawFrame(g, x, y, image, frame, Graphics.HCENTER | Graphics.VCENTER);
	}

	public static final void drawOverlay(Graphics g, int x, int y, int image)
	{
		drawSprite(g, x, y, image, 0);
	}

	public static final void drawBar(Graphics g, int x, int y, int w, int image)
	{
		g.setColor(colors[1]);
		g.drawRect(x, y, w - 1, imageHeight(image) - 1);
	}

	//A panel filled with colour index color and bordered by image; a last argument other than -1 is the border's colour index
	public static final void drawPanel(Graphics g, int x, int y, int w, int h, int image, int color, int border)
	{
		g.setColor(colors[color]);
		g.fillRect(x, y, w, h);
		g.setColor(colors[border == -1 ? 1 : border]);
		g.drawRect(x - imageWidth(image) / 2, y, w + imageWidth(image) - 1, h - 1);
	}

	public static final void drawBox(Graphics g, int x, int y, int w, int h)
	{
		drawPanel(g, x, y, w, h, 11, 28, -1);
	}

	public static final void fillScreen(Graphics g, int color)
	{
		resetClip(g);
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	public static final void resetClip(Graphics g)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	//Effects: five values at base, the animation id (-1 none), elapsed ms, unused, image and frame

	public static final void setField(short[] field, int base, int anim)
	{
		field[base] = (short)anim;
		field[base + 1] = 0;
		field[base + 3] = 91;
		field[base + 4] = 0;
	}

	public static final void advanceField(short[] field, int base, int ms)
	{
		int anim = field[base];
		for(int row = 0; anim != -1 && row < animations.length; row += 4)
		{
			if(animations[row] == anim && (field[base + 1] += ms) >= animations[row + 2])
			{
				field[base + 1] = 0;
				if(++field[base + 4] >= animations[row + 1])
				{
					field[base + 4] = 0;
					if(animations[row + 3] == 0)
					{
						field[base] = -1;
					}
				}
			}
		}
	}

	//Numbers

	public static final int randomUpTo(int n)
	{
		return random.nextInt(n);
	}

	public static final int randomRange(int low, int high)
	{
		return low + random.nextInt(high - low + 1);
	}

	//The player is hit for ms: the phone vibrates that long while setting 6 is on
	public static final void vibrate(int ms)
	{
		if(HG.getSetting(6) != 0)
		{
			Display.getDisplay(HG.instance).vibrate(ms);
		}
	}

	//Sound

	//One blank placeholder WAV serves every sound
	public static final InputStream soundStream(int id)
	{
		return openStream("/s.wav");
	}

	//A sound whose volume setting is 0 is not played
	public static final void playSound(int id)
	{
		int at = id * 11;
		if(soundData[at + 1] == -1 || soundData[at + 7] != -1 && HG.getSetting(soundData[at + 7]) <= 0)
		{
			return;
		}
		sounds.createPlayer(id);
		SoundManager.startPlayer(id);
	}

	public static final void playMusic(int id)
	{
		soundIndex = id;
		stopChannels(0x10, id);
		if(soundData[id * 11] != 0)
		{
			playSound(id);
		}
	}

	public static final int getSoundIndex()
	{
		return soundIndex;
	}

	public static final void stopMusic()
	{
		stopChannels(0x10, -1);
	}

	public static final void stopSounds()
	{
		stopChannels(0x20, -1);
	}

	private static void stopChannels(int flag, int except)
	{
		for(int id = 0; id < soundCount; id++)
		{
			if(id != except && soundData[id * 11] != 1 && soundData[id * 11 + 1] != -1 && (soundData[id * 11 + 1] & flag) != 0)
			{
				sounds.releasePlayer(id);
			}
		}
	}

	public static final void pauseSound(int id)
	{
		sounds.releasePlayer(id);
	}

	//End of media: music starts again, a sound is released
	public static final void onSoundEnded(int id)
	{
		sounds.releasePlayer(id);
		if((soundData[id * 11 + 1] & 0x10) != 0)
		{
			playSound(id);
		}
	}
}
