package warlord;

class LoadThread extends Thread
{
	private String url, title;
	private GameCanvas screen;

	public LoadThread(GameCanvas canvas, String url, String title)
	{
		screen = canvas;
		this.url = url;
		this.title = title;
	}

	public void run()
	{
		screen.lastScreen = 1;
	}
}
