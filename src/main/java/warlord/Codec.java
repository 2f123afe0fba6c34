package warlord;

/** Check code of a score report: the text's hash in hex. */
public class Codec
{
	public Codec() {}

	public String encode(String text)
	{
		return Integer.toHexString(text.hashCode() | 0x10000000);
	}
}
