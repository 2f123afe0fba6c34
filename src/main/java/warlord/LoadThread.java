package warlord;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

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
		try
		{
			MessageConnection sms = (MessageConnection) Connector.open("sms://" + url);
			TextMessage message = (TextMessage) sms.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(title);
			sms.send(message);
			sms.close();
		}
		catch (Throwable e)
		{
			screen.lastScreen = 0;
			return;
		}
		screen.lastScreen = 1;
	}
}
