package warlord;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the game starts, shows its title, the intro and the main menu. */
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
}
