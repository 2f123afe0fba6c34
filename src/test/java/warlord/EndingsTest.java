package warlord;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 21: the return to town after area 1's first clear plays the interlude, after area 7's the finale. */
public class EndingsTest
{
	@Test
	public void interludeAfterArea1AndFinaleAfterArea7() throws Exception
	{
		final GameCanvas canvas = Phone.newGame();
		Battle.enterArea();
		Battle.readScene();
		// as if area 1 had just been cleared (ClearAreaTest plays a clear): the auto-return ends the battle
		canvas.mapState.currentSlot = 1;
		canvas.mapState.recordCounts[1] = 1;
		canvas.battleState.state = 8;
		canvas.setScreenState(GameCanvas.modeGame);
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_SPLASH && canvas.menuIndex == 7; } });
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
		canvas.mapState.currentSlot = 7;
		canvas.mapState.recordCounts[7] = 1;
		canvas.battleState.state = 8;
		canvas.setScreenState(GameCanvas.modeGame);
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_SPLASH && canvas.menuIndex == 8; } });
		assertEquals(LocaleText.get("Finale00"), canvas.pageTexts[0]);
	}
}
