package warlord;

import javax.microedition.lcdui.Graphics;

public class Animator
{
	public AnimationSet sprite;
	public int action, frame;
	public long startTime;
	public long frameStart;
	public int loops;
	public short srcY; //texture coordinate y of the animation frame, in pixels
	public short srcX; //texture coordinate x of the animation frame, in pixels
	public short srcH; //texture sprite height
	public short srcW; //texture sprite width
	public short offY; //vertical offset in destination
	public short offX; //horizontal offset in destination
	public short dstH; //destination height
	public short dstW; //destination width
	public boolean flipped; //is current action flipped?

	public Animator(AnimationSet as, int ac, int fr)
	{
		sprite = as;
		setAction(ac, false, false);
		frame = fr;
	}

	public final void setAction(int ac, boolean force, boolean flip)
	{
		if (action != ac || force)
		{
			action = ac;
			frame = 0;
			loops = 0;
			startTime = System.currentTimeMillis();
			flipped = flip;
		}
	}

	public final void resetTimer()
	{
		frame = 0;
		loops = 0;
		startTime = 0;
		frameStart = 0;
	}

	public final int getAction() { return action; }
	public final int getFrame() { return frame; }

	public final void draw(Graphics g, int x, int y)
	{
		sprite.paint(g, action, frame, x, y, flipped);
	}

	public final void update(long currentTime)
	{
		if(sprite.getFrameCount(action)>1 && sprite.getDuration(action) > 0)
		{
			long elapsed = System.currentTimeMillis()-frameStart;

			if(sprite.hasParts)
			{
				if(elapsed > sprite.parts[action][frame][0][1]*GameCanvas.instance.timeScale)
				{
					frame++;
					frameStart=System.currentTimeMillis();
					if(frame >= sprite.getFrameCount(action))
					{
						frame = 0;
						loops++;
					}

					if(flipped)
					{
						srcX = sprite.parts[action][frame][0][0];
						srcY = sprite.parts[action][frame][0][1];
						srcW = sprite.parts[action][frame][0][2];
						srcH = sprite.parts[action][frame][0][3];

						offX = (short)(-sprite.parts[action][frame][0][4] - sprite.parts[action][frame][0][6]);
						offY = sprite.parts[action][frame][0][5];
						dstW = sprite.parts[action][frame][0][6];
						dstH = sprite.parts[action][frame][0][7];
					}
					else
					{
						srcX = sprite.parts[action][frame][0][0];
						srcY = sprite.parts[action][frame][0][1];
						srcW = sprite.parts[action][frame][0][2];
						srcH = sprite.parts[action][frame][0][3];

						offX = sprite.parts[action][frame][0][4];
						offY = sprite.parts[action][frame][0][5];
						dstW = sprite.parts[action][frame][0][6];
						dstH = sprite.parts[action][frame][0][7];
					}
				}
			}
			else
			if(elapsed > sprite.getFrameTime(action)*GameCanvas.instance.timeScale)
			{
				frame++;
				frameStart=System.currentTimeMillis();
				if(frame >= sprite.getFrameCount(action))
				{
					frame = 0;
					loops++;
				}
			}
		}
	}

	public final int getLoops()
	{
		return loops;
	}
}
