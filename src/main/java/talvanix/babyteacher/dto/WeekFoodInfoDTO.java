/*
 * Holds one food entry as three strings: a title, cooking text and an image string. They are
 * filled either all at once by the full constructor or one by one through the setters.
 */
package talvanix.babyteacher.dto;

public class WeekFoodInfoDTO
{
	private String title;
	private String cookinfo;
	private String cookimg;
	
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getCookinfo()
	{
		return cookinfo;
	}
	public void setCookinfo(String cookinfo)
	{
		this.cookinfo = cookinfo;
	}
	public String getCookimg()
	{
		return cookimg;
	}
	public void setCookimg(String cookimg)
	{
		this.cookimg = cookimg;
	}
	public WeekFoodInfoDTO(String title, String cookinfo, String cookimg)
	{
		super();
		this.title = title;
		this.cookinfo = cookinfo;
		this.cookimg = cookimg;
	}
	/**
	 * Leaves all three fields null until the setters run.
	 */
	public WeekFoodInfoDTO()
	{
		super();
	}

}
