package warlord;

/** A paged text panel (help, about): lines shown pageSize at a time. */
public class Panel
{
	public int id;
	public String lines[] = new String[0];
	public int page;
	public int pageCount = 1;
	public int pageSize = 10;
}
