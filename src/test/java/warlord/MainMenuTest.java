package warlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Config, Help, About, QQ and Quit of the main menu (run in name order: quit ends the MIDlet). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
{
	static final int DOWN = -2, LEFT = -3, RIGHT = -4, LSK = -6, RSK = -7;
	static GameCanvas canvas;

	@BeforeClass
	public static void mainMenu() throws Exception
	{
		canvas = Phone.mainMenu();
	}

	static int storedAudio() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("Config", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		return in.readInt();
	}

	@Test
	public void configSavesOnOkOnlyAndSwitchesTheMusicAtOnce() throws Exception
	{
		Player music = GameCanvas.menuMusicPlayer.player;
		Phone.open(2);
		Phone.mode(102);
		Phone.press(RIGHT); // Audio: on
		assertEquals(Player.STARTED, music.getState());
		Phone.press(DOWN);
		Phone.press(RIGHT); // Speed: slow
		Phone.press(LSK); // OK saves
		Phone.mode(101);
		assertEquals(1, storedAudio());
		assertEquals(1, Warlord.instance.textSpeedSetting);

		Phone.open(2);
		Phone.press(LEFT); // Audio: off
		assertFalse(music.getState() == Player.STARTED);
		Phone.press(RSK); // Cancel keeps the stored setting
		Phone.mode(101);
		assertEquals(1, storedAudio());
		Phone.open(2);
		Phone.press(LEFT);
		Phone.press(GameCanvas.KEY_NUM0); // and so does 0
		Phone.mode(101);
		assertEquals(1, storedAudio());
		assertEquals(1, Warlord.instance.audioSetting);
	}

	@Test
	public void helpPagesAndAboutGoBackWith0() throws Exception
	{
		Phone.open(4);
		Phone.mode(103);
		assertTrue(canvas.infoPanels[0].pageCount > 1);
		Phone.press(GameCanvas.KEY_POUND);
		assertEquals(1, canvas.infoPanels[0].page);
		Phone.press(GameCanvas.KEY_STAR);
		assertEquals(0, canvas.infoPanels[0].page);
		Phone.press(GameCanvas.KEY_NUM0);
		Phone.mode(101);

		Phone.open(5);
		Phone.mode(104);
		assertTrue(canvas.infoPanels[1].lines.length > 0);
		Phone.press(GameCanvas.KEY_NUM0);
		Phone.mode(101);
		assertEquals(5, canvas.menuCursorRow);
	}

	@Test
	public void qqAsksThePhoneToOpenTheSiteAndStaysWhenItCannot() throws Exception
	{
		Phone.open(3);
		assertEquals("wap.gamestore.example", Phone.requested);
		Phone.mode(101);
		assertFalse(Phone.destroyed);
	}

	@Test
	public void quitAsksThenEndsTheMidlet() throws Exception
	{
		Phone.open(6);
		assertSame(GameCanvas.mainMenuAskQuit, canvas.dialogText[0]);
		Phone.press(RSK); // Cancel closes the box
		assertFalse(canvas.askingQuit);
		assertFalse(Phone.destroyed);
		Phone.press(GameCanvas.KEY_NUM5);
		assertTrue(canvas.askingQuit);
		Phone.press(LSK);
		assertTrue(Phone.destroyed);
	}
}
