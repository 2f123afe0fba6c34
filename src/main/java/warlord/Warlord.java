package warlord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Launcher;

public class Warlord extends MIDlet
{
	public static Warlord instance;

	public Displayable currentScreen;
	public GameCanvas gameScreen;

	public int audioSetting, shakeSetting, textSpeedSetting;
	public int level;
	public int difficulty;
	public int levelStars[];
	public int loadDone;

	public static int startCount = 0;

	public void startApp()
	{
		if(startCount == 0)
		{
			Launcher launcher = new Launcher(this);
			launcher.launch();
			startCount++;
		}
		else
			startGame();

	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{

	}

	public void quit()
	{
		try
		{
			destroyApp(true);
			notifyDestroyed();
		}
		catch(MIDletStateChangeException ex)
		{
			System.out.println("MIDletStateChangeException: " + ex);
			ex.printStackTrace();
		}
	}

	public static void setScreen(Displayable screen)
	{
		try
		{
			Display.getDisplay(instance).setCurrent(screen);
		}
		catch(Exception e)
		{ 	System.out.println("Exception: " + e); e.printStackTrace();}
	}

	public boolean loadConfig()
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore("Config", true);

			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

			audioSetting = dataInputStream.readInt();
			shakeSetting = dataInputStream.readInt();
			textSpeedSetting = dataInputStream.readInt();

			audioSetting=0;
			shakeSetting=0;
			textSpeedSetting=0;

			// the stored count is skipped; the array length is used instead
			dataInputStream.readInt();
			int numStars=levelStars.length;
			for(int i=0;i<numStars;i++)
			{
				levelStars[i] = dataInputStream.readInt();
			}

			level = dataInputStream.readInt();

			difficulty = dataInputStream.readInt();

			dataInputStream.close();
			byteArrayInputStream.close();
			recordStore.closeRecordStore();

			return true;
		}
		catch(IOException ioe)
		{
			System.out.println("IOException: " + ioe);
			ioe.printStackTrace();
			return false;
		}
		catch (RecordStoreException rse)
		{
			System.out.println("RecordStoreException: " + rse);
			rse.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if(recordStore != null)
					recordStore.closeRecordStore();
			}
			catch(RecordStoreNotOpenException recordStoreNotOpenException)
			{
				System.out.println("RecordStoreNotOpenException: " + recordStoreNotOpenException);
				recordStoreNotOpenException.printStackTrace();
			}
			catch(RecordStoreException recordStoreException)
			{
				System.out.println("RecordStoreException: " + recordStoreException);
				recordStoreException.printStackTrace();
			}
		}

	}

	public boolean saveConfig()
	{
		RecordStore recordStore = null;
		try
		{
			try
			{
				RecordStore.deleteRecordStore("Config");
			}
			catch(RecordStoreNotFoundException recordStoreNotFoundException)
			{
				System.out.println("RecordStoreNotFoundException: " + recordStoreNotFoundException);
				recordStoreNotFoundException.printStackTrace();
			}

			recordStore = RecordStore.openRecordStore("Config", true);

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

			dataOutputStream.writeInt(audioSetting);
			dataOutputStream.writeInt(shakeSetting);
			dataOutputStream.writeInt(textSpeedSetting);

			int numStars=levelStars.length;
			dataOutputStream.writeInt(numStars);
			for(int i=0;i<numStars;i++)
			{
				dataOutputStream.writeInt(levelStars[i]);
			}

			dataOutputStream.writeInt(level);

			dataOutputStream.writeInt(difficulty);

			dataOutputStream.flush();
			byte data[] = byteArrayOutputStream.toByteArray();
			try
			{
				recordStore.setRecord(1, data, 0, data.length);
			}
			catch(InvalidRecordIDException invalidRecordIDException)
			{
				recordStore.addRecord(data, 0, data.length);
			}

			dataOutputStream.close();
			byteArrayOutputStream.close();

			return true;

		}
		catch(IOException ioe)
		{
			System.out.println("IOException: " + ioe);
			ioe.printStackTrace();
			return false;
		}
		catch(RecordStoreException recordStoreException)
		{
			System.out.println("RecordStoreException: " + recordStoreException);
			recordStoreException.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if(recordStore != null)
					recordStore.closeRecordStore();
			}
			catch(RecordStoreNotOpenException recordStoreNotOpenException)
			{
				System.out.println("RecordStoreNotOpenException: " + recordStoreNotOpenException);
				recordStoreNotOpenException.printStackTrace();
			}
			catch(RecordStoreException recordStoreException)
			{
				System.out.println("RecordStoreException: " + recordStoreException);
				recordStoreException.printStackTrace();
			}
		}

	}

	public int getRecordValue(int record)
	{
		String recName = "";
		if(record<10)
			recName = "0";
		recName = "record" + recName + record;

		int result=0;
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore(recName, false);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

			dataInputStream.readInt();
			result = dataInputStream.readInt();

			dataInputStream.close();
			byteArrayInputStream.close();

		}
		catch(IOException ioe){ result=0; }
		catch(RecordStoreNotOpenException recordStoreNotOpenException){ result=0; }
		catch(RecordStoreException recordStoreException){ result=0; }
		finally
		{
			try
			{
				if(recordStore != null)
					recordStore.closeRecordStore();
			}
			catch(RecordStoreNotOpenException recordStoreNotOpenException){}
			catch(RecordStoreException recordStoreException){}
		}

		return result;
	}

	public boolean openWapSite()
	{
		boolean isOK=false;
		try
		{
			isOK=platformRequest("wap.gamestore.example");
		}
		catch(ConnectionNotFoundException e) { e.printStackTrace(); }
		return isOK;
	}

	public boolean openArenaSite()
	{
		boolean isOK=false;
		try
		{
			isOK=platformRequest("http://arena.gameportal.example/g/s?aid=g_arenaIndex&cid=gamefile");
		}
		catch(ConnectionNotFoundException e) { e.printStackTrace(); }
		return isOK;
	}

	public void setupGame()
	{
		audioSetting = 0;
		shakeSetting = 0;
		textSpeedSetting = 0;
		levelStars = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		instance = this;

		gameScreen = new GameCanvas(instance);
		gameScreen.startThread();
		currentScreen = gameScreen;
	}

	public void startGame()
	{
		setScreen(currentScreen);

		loadDone = 0;

		gameScreen.loadProgress = 0;
		gameScreen.loadStep = 1;
		gameScreen.stateAfterLoad = GameCanvas.SCREEN_SPLASH;
		gameScreen.state = GameCanvas.SCREEN_SPLASH;

		gameScreen.menuIndex = 4;
		StageLoader loader = new StageLoader(instance, 4, 0);loader.start();

		gameScreen.isSoundOn = false;
	}

	public void resetGame()
	{
		setupGame();
	}

	public void resumeGame()
	{
		startGame();
	}
}
