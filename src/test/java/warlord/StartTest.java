package warlord;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** The game starts, shows its title, the intro and the main menu, in the texts of its locale file. */
public class StartTest
{
	@Test
	public void startsToTitleIntroAndMainMenu() throws Exception
	{
		final GameCanvas canvas = Phone.start();
		Phone.key(GameCanvas.KEY_NUM1);
		assertEquals(5, canvas.menuIndex);
		Phone.key(-5); // FIRE ends the intro before its text has scrolled by
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.currentMode == 101; } });
		assertEquals(GameCanvas.SCREEN_MENU2, canvas.state);
		assertEquals(7, canvas.menuItemNames.length);
	}

	@Test
	public void theLocaleFilesLastLineCountsWithoutANewline() throws Exception
	{
		File data = new File("target/locale-test/data");
		data.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(data, "locale.txt"));
		out.write("UI.GameScreen.Menu = Menu\nUI.GameScreen.Done = Done".getBytes("UTF-8"));
		out.close();
		// LocaleText loaded afresh, with this locale file in place of the game's
		URL classes = LocaleText.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader loader = new URLClassLoader(new URL[] {data.getParentFile().toURI().toURL(), classes}, null);
		Method get = Class.forName("warlord.LocaleText", true, loader).getMethod("get", String.class);
		assertEquals("Done", get.invoke(null, "UI.GameScreen.Done"));
	}
}
