package warlord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationSet
{
	public Image sheet;  // animation strip
	public int durations[]; // different durations for each type of action
	public int frameSets[][];
	public int actionCount;
	public int frameW;
	public int frameH;

	public boolean hasParts;

	public short parts[][][][];

	public AnimationSet(String imgName, String partsData, int frameWidth, int frameHeight, int actions)
	{
		durations = new int[actions];
		frameSets = new int[actions][];
		try
		{
			sheet = Image.createImage(imgName);

			if(partsData!=null && !partsData.equals("null"))
			{
				hasParts = true;
				InputStream stream = getClass().getResourceAsStream(partsData);
				DataInputStream in = new DataInputStream(stream);

				short size = readShort(in);
				parts = new short[size][][][];
				for(int i=0;i<size;i++)
				{
					parts[i] = readParts(in);
				}
				in.close();

				for(int i=0;i<parts.length;i++)
					addAction(new int[parts[i].length], 100);
			}

			frameW = frameWidth;
			frameH = frameHeight;
		}
		catch (IOException e)
		{
			System.out.println("IOException: " + e);
			e.printStackTrace();
		}
	}

	public final void addAction(int[] frames, int duration)
	{
		int index = actionCount++;

		if (index >= frameSets.length) //increase array length by one:
		{
			durations = MathUtil.grow(durations, 1); frameSets = MathUtil.grow(frameSets, 1);
		}
		durations[index] = duration;
		frameSets[index] = frames;
	}

	public final int getDuration(int action) { return durations[action]; }
	public final int getFrameCount(int action) { return frameSets[action].length; }
	public final int getFrameTime(int action) { return durations[action] / frameSets[action].length; }

	public final void paint(Graphics g, int action, int frame, int x, int y, boolean flipped)
	{
		if (action >= actionCount)
			System.out.println("Oops, bad action "+action);
		if (frame >= getFrameCount(action))
			System.out.println("Oops, bad frame "+action+" "+frame);
		if (frameSets[action][frame] != -1)
		{
			int row = frameSets[action][frame]/2;
			boolean mirrored = (frameSets[action][frame]%2==0);

			if(hasParts)
			{
//========== draw each part of the frame
				boolean currentlyFlipped = flipped;
				int dstX=0,srcX=0,dstY=0,srcY=0;
				for(int part = 1; part < parts[action][frame].length; part++)
				{
					if(currentlyFlipped)
					{
						dstX = x - parts[action][frame][part][4] - parts[action][frame][part][2];
						dstY = y + parts[action][frame][part][5];
						srcX = parts[action][frame][part][0];
						srcY = parts[action][frame][part][1];
						MathUtil.drawRegion(g, sheet, srcX, srcY, parts[action][frame][part][2], parts[action][frame][part][3], 2, dstX, dstY);
					}
					else
					{
						dstX = x + parts[action][frame][part][4];
						dstY = y + parts[action][frame][part][5];
						srcX = parts[action][frame][part][0];
						srcY = parts[action][frame][part][1];
						MathUtil.drawRegion(g, sheet, srcX, srcY, parts[action][frame][part][2], parts[action][frame][part][3], 0, dstX, dstY);
					}
				}
			}
			else
			{
//========== draw whole frame
				g.clipRect(x, y, frameW, frameH);
				if (mirrored)
					MathUtil.drawImage(g, sheet, x, y - (frameH*(row)), Graphics.TOP | Graphics.LEFT, 2);
				else
					g.drawImage(sheet, x, y - (frameH*(row)), Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
		}
	}

	public short[][][] readParts(DataInputStream in)
	{
		short size = readShort(in);
		short parts[][][] = new short[size][][];
		for(int i=0;i<size;i++)
		{
			parts[i] = readFrames(in);
		}
		return parts;
	}

	public short[][] readFrames(DataInputStream in)
	{
		short width = readShort(in);
		short height = readShort(in);
		short boxY =readShort(in);
		short boxX = readShort(in);
		short minX = readShort(in);
		short minY = readShort(in);
		short maxX = readShort(in);
		short maxY = readShort(in);
		short numFrames = readShort(in);
		short frames[][] = new short[numFrames+1][];
		for(int i=0;i<numFrames+1;i++)
		{
			if(i==0)
			{
				frames[i] = new short[8];

				frames[0][0] = boxX;
				frames[0][1] = boxY;
				frames[0][2] = width;
				frames[0][3] = height;
				frames[0][4] = minX;
				frames[0][5] = minY;
				frames[0][6] = (short)(maxX - minX);
				frames[0][7] = (short)(maxY - minY);
			}
			else
			{
				frames[i] = new short[6];
				short offsetX = readShort(in);
				short offsetY = readShort(in);
				minX = readShort(in);
				minY = readShort(in);
				maxX = readShort(in);
				maxY = readShort(in);
				frames[i][0] = minX;
				frames[i][1] = minY;
				frames[i][2] = (short)(maxX - minX);
				frames[i][3] = (short)(maxY - minY);
				frames[i][4] = offsetX;
				frames[i][5] = offsetY;
			}
		}
		return frames;
	}

	public short readShort(DataInputStream in)
	{
		short shorts[] = new short[2];
		try
		{
			for(int i=0;i<2;i++)
			{
				shorts[i] = in.readByte();
				if(shorts[i]<0)
					shorts[i] = (short)(256+(shorts[i]));
			}
		}
		catch(IOException e) { e.printStackTrace(); }

		return (short)( (shorts[0])+ (short)((shorts[1]<<8)));
	}


	public static final Image loadRegion(String imgName, int x, int y, int rWidth, int rHeight)
	{
		try
		{
			Image fullImage = Image.createImage(imgName);

			return cropImage(fullImage, x, y, rWidth, rHeight);
		}
		catch (IOException e)
		{
			System.out.println("IOException: " + e);
			e.printStackTrace();
			return null;
		}
	}

	public static final Image loadImageOffset(String imgName, int x, int y)
	{
		try
		{
			Image fullImage = Image.createImage(imgName);

			if(x==0 && y==0)
				return fullImage;
			else
			{
				return cropImage(fullImage, x, y, fullImage.getWidth(), fullImage.getHeight());
			}
		}
		catch (IOException e)
		{
			System.out.println("IOException: " + e);
			e.printStackTrace();
			return null;
		}
	}

	public static final Image cropImage(Image image, int x, int y, int rWidth, int rHeight)
	{
		Image cropped = null;

		// Create a new smaller image that is only large enough to hold the sub image.
		cropped = Image.createImage(rWidth, rHeight);

		cropped.getGraphics().setColor(0);
		cropped.getGraphics().fillRect(0, 0, rWidth, rHeight);

		// Was coordinate (0,0) in the image. Now it is (-x,-y)
		// so the image is drawn partially off the cropped image.
		if((x + rWidth > image.getWidth()) || (y + rHeight > image.getHeight()))
			System.out.println("Warning: attempting extract using ("+x+","+y+","+rWidth+","+rHeight+") when image is ("+image.getWidth()+","+image.getHeight()+")");
		cropped.getGraphics().drawImage(image, -x, -y, Graphics.TOP | Graphics.LEFT);

		return cropped;
	}
}
