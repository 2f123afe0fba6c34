package warlord;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** The tests' phone: MicroEmulator without a window, record stores in memory, the game started as the phone starts it. */
class Phone
{
	interface Condition
	{
		boolean holds();
	}

	static boolean destroyed;
	/** Whether frame() paints; the phone's event thread paints too, on the game's own repaint() calls. */
	static boolean paints = true;
	/** The last URL the MIDlet asked the phone to open. */
	static String requested;
	static Warlord midlet;
	static GameCanvas canvas;
	static Image screen;

	static void boot() throws Exception
	{
		EmulatorContext context = new EmulatorContext()
		{
			DisplayComponent display = new NoUiDisplayComponent();
			InputMethod input = new J2SEInputMethod();
			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		final RecordStoreManager stores = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator(new MicroEmulator()
		{
			public RecordStoreManager getRecordStoreManager() { return stores; }
			public Launcher getLauncher() { return null; }
			public String getAppProperty(String key) { return null; }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			public void notifyDestroyed(MIDletContext context) { destroyed = true; }
			public void destroyMIDletContext(MIDletContext context) {}
			public int checkPermission(String permission) { return 1; }
			public boolean platformRequest(String url) { requested = url; return false; }
		});
	}

	/** Starts Warlord and waits for the title screen. */
	static GameCanvas start() throws Exception
	{
		boot();
		midlet = new Warlord();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		canvas = midlet.gameScreen;
		screen = Image.createImage(240, 320);
		until(new Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_SPLASH && canvas.menuIndex == 3; } });
		return canvas;
	}

	/** Starts the game and plays New game to the game menu in town. */
	static GameCanvas newGame() throws Exception
	{
		start();
		key(GameCanvas.KEY_NUM1);
		key(-5);
		mode(101);
		key(-5);
		key(-6);
		key(-5);
		mode(201);
		return canvas;
	}

	/** Starts the game and goes to the main menu with keys on the phone's event thread; frame() no longer paints. */
	static GameCanvas mainMenu() throws Exception
	{
		start();
		paints = false;
		press(GameCanvas.KEY_NUM1);
		press(GameCanvas.KEY_NUM5);
		mode(101);
		return canvas;
	}

	/** Picks a row of the main menu (2 Config, 3 QQ, 4 Help, 5 About, 6 Quit) or the game menu (1 Skill, 2 Item, 3 Store, 6 Status). */
	static void open(int row) throws InterruptedException
	{
		for (int i = 0; i < 8 && canvas.menuCursorRow != row; i++)
			press(-2);
		Assert.assertEquals(row, canvas.menuCursorRow);
		press(GameCanvas.KEY_NUM5);
	}

	/** Waits for a menu mode of GameCanvas (101 main menu, 201 game menu, 204 purchase ...). */
	static void mode(final int mode) throws InterruptedException
	{
		until(new Condition() { public boolean holds() { return canvas.currentMode == mode && canvas.state == GameCanvas.SCREEN_MENU2; } });
	}

	/** Paints frames, as the phone does, until the condition holds; fails after 20 s. */
	static void until(Condition condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out: state " + canvas.state + ", menuIndex " + canvas.menuIndex + ", mode " + canvas.currentMode);
			frame();
		}
	}

	static void frame() throws InterruptedException
	{
		if (canvas != null && paints)
			canvas.paint(screen.getGraphics());
		Thread.sleep(30);
	}

	/** Presses and releases a key, then lets a few frames pass. */
	static void key(int code) throws InterruptedException
	{
		canvas.keyPressed(code);
		acted();
		canvas.keyReleased(code);
		for (int i = 0; i < 3; i++)
			frame();
	}

	/**
	 * Presses a key as the phone does, on its event thread, where it never meets a paint; lets the game thread act
	 * on it, then releases it. Use with paints = false: a key pressed here while this thread paints can be lost.
	 */
	static void press(final int code) throws InterruptedException
	{
		serially(new Runnable() { public void run() { canvas.keyPressed(code); } });
		acted();
		serially(new Runnable() { public void run() { canvas.keyReleased(code); } });
		Thread.sleep(60);
	}

	/**
	 * Waits, painting frames, until the game thread took the pressed key (its one-shot flags are cleared) and ended
	 * the frame that acted on it; a loaded machine may take seconds.
	 */
	static void acted() throws InterruptedException
	{
		for (int i = 0; i < 170 && (i < 2 || (canvas.inputFlags & 0x7F00FF00) != 0); i++)
			frame();
		long frame = frameStart();
		for (int i = 0; i < 70 && frameStart() == frame; i++)
			Thread.sleep(15);
	}

	/** When the game thread began its current frame. */
	static long frameStart()
	{
		try
		{
			Field start = GameCanvas.class.getDeclaredField("frameStartTime");
			start.setAccessible(true);
			return start.getLong(canvas);
		}
		catch (Exception e)
		{
			throw new Error(e);
		}
	}

	static void serially(final Runnable action) throws InterruptedException
	{
		if (destroyed)
			return;
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(new Runnable() { public void run() { action.run(); done.countDown(); } });
		done.await(5, TimeUnit.SECONDS);
	}
}
