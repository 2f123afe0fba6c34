package warlord;

import javax.microedition.lcdui.Font;

public class Fonts
{
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
