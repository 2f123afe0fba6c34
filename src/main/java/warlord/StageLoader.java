package warlord;

public class StageLoader extends Thread
{
	private Warlord game;
	private int mode;
	private int slot;

	public StageLoader(Warlord game, int mode, int slot)
	{
		this.game = game;
		this.mode = mode;
		this.slot = slot;
	}

	public void run()
	{
		GameCanvas canvas = game.gameScreen;
		TileMap map = canvas.mapState;

		if(mode == 4)
		{
			canvas.loadStrings();
			game.loadConfig();
		}
		else if(mode == 3)
		{
			// the area list shows areas 2 to 7 once the interlude has been played
			map.currentSlot = slot;
			if(canvas.interludeStarted == 1)
				map.currentSlot += 2;

			String prefix = "";
			if(map.currentSlot < 9)
				prefix = "0";
			map.loadMap("/data/map." + prefix + (map.currentSlot + 1) + ".bin");
			if(map.currentSlot == 0)
			{
				// area 0 is the trial: the hero borrows nodes 1 to 15 of the skill tree, with their skills on
				// keys 1, 3, 7 and 9, for the tutorial; GameCanvas takes them back on the way to town
				for(int i = 1; i < 16; i++)
					GameData.potNodes[i].tier = 1;
				GameData.potNodes[1].slot = 1;
				GameData.potNodes[2].slot = 3;
				GameData.potNodes[9].slot = 7;
				GameData.potNodes[10].slot = 9;
				map.initPlayerStats(true, 0, 0);
				map.applyPotions();
			}
			canvas.loadBackgrounds();

			if(GameCanvas.musicPlayer == null)
				GameCanvas.musicPlayer = new MenuMusic("/mids/battle.mid", "audio/midi", -1, 50);
			if(game.audioSetting == 1)
			{
				GameCanvas.menuMusicPlayer.stop();
				GameCanvas.musicPlayer.play();
			}
			canvas.refreshLayout();
		}
		else if(mode == 2)
		{
			// the slot list shows the new record at once: saveSlot returns what getRecordValue reads back
			UnitInfo record = canvas.rankGrid[slot][0].unitInfo;
			record.value = map.saveSlot(slot);
			record.options[0] = record.value == 0 ? "" : GameCanvas.areaDescName;
			record.options[1] = record.value == 0 ? GameCanvas.areaDescEmpty : GameCanvas.areaDescLevel + record.value;
		}
		else if(mode == 1)
			map.loadSlot(slot);

		game.loadDone = 1;
	}
}
