package warlord;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** LSK pauses the battle in the game menu, Resume goes on; Back asks, then leaves for the main menu. */
public class PauseTest
{
	@Test
	public void pauseResumeAndLeave() throws Exception
	{
		final GameCanvas canvas = Phone.newGame();
		Battle.enterArea();
		Battle.readScene();
		Battle.idle();
		Phone.key(-6);
		assertEquals(201, canvas.currentMode);
		assertEquals(GameCanvas.MODE_SKIRMISH, canvas.gamePhase);
		Phone.key(-5);
		assertEquals(GameCanvas.SCREEN_ARENA, canvas.state);
		assertEquals(GameCanvas.MODE_CAMPAIGN, canvas.gamePhase);

		Battle.idle();
		Phone.key(-6);
		for (int i = 0; i < 7; i++)
			Phone.key(-2);
		Phone.key(-5);
		Phone.key(-6);
		Phone.mode(101);
		assertEquals(GameCanvas.modeLoading, canvas.gamePhase);
	}
}
