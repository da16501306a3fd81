import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/*
 * The "more games" list that MenuScreen loads by name: the properties of /moregames.txt (key=value
 * a line), and the text, placeholder pictures and scroll of the game shown.
 */
public final class b
{
	public Hashtable properties = null;
	public int mode = -1;
	public int nameId = 220;
	public String url = null;
	public int gameCount = 0;
	public int selectedGame = 1;
	public String[] lines = null;
	public int scroll = 0;
	public int scrollDelay = 0;
	public Image logo = null;
	public Image icons = null;
	public int iconWidth = 16;
	public int iconHeight = 16;
	public int textX;
	public int textY;
	public int textWidth;
	public int textHeight;

	public final boolean load()
	{
		Vector text = Engine.readLines("/moregames.txt");
		if(text == null)
		{
			return false;
		}
		for(int i = 0; i < text.size(); i++)
		{
			String line = (String)text.elementAt(i);
			int equals = line.indexOf('=');
			if(equals > 0 && line.charAt(0) != '#')
			{
				properties.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
			}
		}
		return true;
	}

	public final String getProperty(String key)
	{
		return key == null ? null : (String)properties.get(key);
	}

	//The selected game's name and text wrapped to the text box, blank pictures, scrolling from the top after two seconds
	public final void refresh()
	{
		if(logo == null)
		{
			logo = Image.createImage(96, 40);
			icons = Image.createImage(iconWidth * 6, iconHeight);
		}
		textX = 4;
		textY = 5 + logo.getHeight() + 5;
		textWidth = Engine.screenWidth - 8;
		textHeight = Engine.screenHeight - textY - iconHeight - 5;
		String game = "moregames.game." + selectedGame;
		String text = getProperty(game + ".text");
		lines = Engine.wrapText(getProperty(game + ".name") + (text == null ? "" : "\n" + text), Engine.getFont(1), textWidth, 0, 0);
		scroll = 0;
		scrollDelay = 2000;
	}
}
