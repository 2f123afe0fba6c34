package warlord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class LocaleText
{
	private final static LocaleText instance = new LocaleText();
	private static Hashtable strings;

	public LocaleText()
	{
		strings = new Hashtable();

		try
		{
			String line = null;
			int c;
			InputStream is = getClass().getResourceAsStream("/data/locale.txt");

			{
				boolean done=false;

				ByteArrayOutputStream os = new ByteArrayOutputStream();

				while(done==false)
				{
					if((c=is.read())!=-1 || os.size()>0)
					{
						if(c!='\n' && c!=-1)
						{
							os.write(c);
							continue;
						}
						else
						{
							byte buffer[]=os.toByteArray();
							line = new String(buffer, "UTF-8").trim();

							//skip comments and empty lines
							if(!line.startsWith("#") && line.length() > 2 && line.indexOf('=') != -1)
							{
								String key = line.substring(0, line.indexOf('=')).trim().toLowerCase();
								String data = line.substring(line.indexOf('=') + 1).trim();
								strings.put(key, data);
							}
							os.reset();
						}
					}
					else
						done=true;
				}

				os.close();
				is.close();
			}
		}
		catch(IOException ioe)
		{
			System.out.println("IOException: " + ioe);
			ioe.printStackTrace();
		}
	}

	public static String get(String name)
	{
		String returnString = (String)strings.get(name.toLowerCase());
		if(returnString != null)
		{
			return returnString;
		}
		System.out.println("Attempt to get an unknown defined resource: " + name);
		return name;
	}
}
