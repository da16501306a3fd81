import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/*
 * Starts the game as MicroEmulator starts it, with no window, presses its keys through the canvas
 * and steps its 50 ms tick; the tests stop the game's own thread so that they step it alone.
 */
final class Game
{
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	private static DisplayAccess display = null;
	private static Image screen = null;
	//What the game asked the device to open: MicroEmulator's Headless reports it as a message
	static final Vector requests = new Vector();

	static void start(String jad) throws Exception
	{
		String[] options = {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad, "HG"};
		Message.addListener(new MessageListener()
		{
			public void showMessage(int level, String title, String text, Throwable thrown)
			{
				int at = text.indexOf("URL: ");
				if(at != -1)
				{
					requests.addElement(text.substring(at + 5));
				}
			}
		});
		org.microemu.app.Headless.main(options);
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		screen = Image.createImage(176, 220);
		//HG.startApp makes the canvas current last: waits up to ten seconds for it
		for(int i = 0; i < 200 && !(display.getCurrent() instanceof Engine); i++)
		{
			Thread.sleep(50);
		}
		Engine.running = false;
	}

	static Engine engine()
	{
		return (Engine)display.getCurrent();
	}

	//Each key is pressed and released, then the screen painted
	static void press(int... keys)
	{
		for(int key : keys)
		{
			display.keyPressed(key);
			display.keyReleased(key);
			settle();
			engine().paint(screen.getGraphics());
		}
	}

	//Keys reach the canvas through the emulator's event queue: waits until it has got to here
	static void settle()
	{
		final CountDownLatch done = new CountDownLatch(1);
		display.getDisplay().callSerially(new Runnable()
		{
			public void run()
			{
				done.countDown();
			}
		});
		try
		{
			done.await(5, TimeUnit.SECONDS);
		}
		catch(InterruptedException e)
		{
		}
	}

	static void ticks(int count)
	{
		for(int i = 0; i < count; i++)
		{
			engine().tick();
		}
		engine().paint(screen.getGraphics());
	}

	//The main menu, any battle left
	static void home()
	{
		HG.gameState = 0;
		HG.closeMenu();
	}

	static int field(Object menu, String name) throws Exception
	{
		Field field = MenuScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(menu);
	}

	//Waits up to two seconds for the game's request number index to open an address
	static String request(int index) throws Exception
	{
		for(int i = 0; i < 40 && requests.size() <= index; i++)
		{
			Thread.sleep(50);
		}
		return requests.size() <= index ? null : (String)requests.elementAt(index);
	}

	static int screen() throws Exception
	{
		return field(HG.currentMenu(), "currentScreen");
	}

	static int selected() throws Exception
	{
		return field(HG.currentMenu(), "selectedIndex");
	}

	//Opens item index of the main menu with the keys
	static void choose(int index)
	{
		for(int i = 0; i < index; i++)
		{
			press(DOWN);
		}
		press(FIRE);
	}
}
