package warlord;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The return to town after area 1's first clear plays the interlude, after area 7's the finale. */
public class EndingsTest
{
	/** As if the area had just been cleared (ClearAreaTest plays a clear): the auto-return ends the battle, then the pages. */
	static void returnCleared(final GameCanvas canvas, int area, final int pages) throws InterruptedException
	{
		canvas.mapState.currentSlot = area;
		canvas.mapState.recordCounts[area] = 1;
		canvas.battleState.state = 8;
		canvas.setScreenState(GameCanvas.modeGame);
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_SPLASH && canvas.menuIndex == pages; } });
	}

	@Test
	public void interludeAfterArea1AndFinaleAfterArea7() throws Exception
	{
		final GameCanvas canvas = Phone.newGame();
		Battle.enterArea();
		Battle.readScene();
		returnCleared(canvas, 1, 7);
		assertEquals(LocaleText.get("Interlude00"), canvas.pageTexts[0]);
		assertEquals(1, canvas.interludeStarted);
		Phone.key(-5);
		Phone.mode(204);

		Phone.key(-7);
		for (int i = 0; i < 5 && canvas.state != GameCanvas.SCREEN_RANKING; i++)
			Phone.key(-5);
		assertEquals(GameCanvas.SCREEN_RANKING, canvas.state);
		Phone.key(GameCanvas.KEY_NUM0);
		Phone.mode(201);
		Warlord.instance.levelStars[4] = 2;
		Battle.enterArea();
		Battle.readScene();
		returnCleared(canvas, 7, 8);
		assertEquals(LocaleText.get("Finale00"), canvas.pageTexts[0]);
	}
}
