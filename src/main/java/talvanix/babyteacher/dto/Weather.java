/*
 * A plain mutable holder for one city's weather over two days. Each field is a String with a
 * matching getter and setter, and nothing is parsed, checked or defaulted, so every field reads
 * null until its setter runs. Today and tomorrow each get a temperature, a weather value, a wind
 * value, a date and two picture strings.
 */
package talvanix.babyteacher.dto;

public class Weather
{
   private String cityName;

	/**
	 * Values are kept as text, so any units, symbols or formatting are exactly what the caller
	 * stored.
	 */
	private String temperatureToday;
	private String weatherToday;
	private String windToday;
	private String temperatureTomorrow;
	private String weatherTomorrow;
	private String windTomorrow;
	private String dateToday;
	private String dateTomorrow;
	/**
	 * Each day has two picture slots, picToday with pictoday1 and picTomorrow with picTomorrow1,
	 * and each slot is set and read on its own.
	 */
	private String picToday;
	private String pictoday1;
	private String picTomorrow;
	private String picTomorrow1;
	
	
	
	public String getCityName()
	{
		return cityName;
	}
	public void setCityName(String cityName)
	{
		this.cityName = cityName;
	}
	public String getTemperatureToday()
	{
		return temperatureToday;
	}
	public void setTemperatureToday(String temperatureToday)
	{
		this.temperatureToday = temperatureToday;
	}
	public String getWeatherToday()
	{
		return weatherToday;
	}
	public void setWeatherToday(String weatherToday)
	{
		this.weatherToday = weatherToday;
	}
	public String getWindToday()
	{
		return windToday;
	}
	public void setWindToday(String windToday)
	{
		this.windToday = windToday;
	}
	public String getTemperatureTomorrow()
	{
		return temperatureTomorrow;
	}
	public void setTemperatureTomorrow(String temperatureTomorrow)
	{
		this.temperatureTomorrow = temperatureTomorrow;
	}
	public String getWeatherTomorrow()
	{
		return weatherTomorrow;
	}
	public void setWeatherTomorrow(String weatherTomorrow)
	{
		this.weatherTomorrow = weatherTomorrow;
	}
	public String getWindTomorrow()
	{
		return windTomorrow;
	}
	public void setWindTomorrow(String windTomorrow)
	{
		this.windTomorrow = windTomorrow;
	}
	public String getDateToday()
	{
		return dateToday;
	}
	public void setDateToday(String dateToday)
	{
		this.dateToday = dateToday;
	}
	public String getDateTomorrow()
	{
		return dateTomorrow;
	}
	public void setDateTomorrow(String dateTomorrow)
	{
		this.dateTomorrow = dateTomorrow;
	}
	public String getPicToday()
	{
		return picToday;
	}
	public void setPicToday(String picToday)
	{
		this.picToday = picToday;
	}
	/**
	 * The bean property this getter exposes is pictoday1, with a lowercase t, unlike picTomorrow1,
	 * so anything that looks properties up by name must use that spelling.
	 */
	public String getPictoday1()
	{
		return pictoday1;
	}
	public void setPictoday1(String pictoday1)
	{
		this.pictoday1 = pictoday1;
	}
	public String getPicTomorrow()
	{
		return picTomorrow;
	}
	public void setPicTomorrow(String picTomorrow)
	{
		this.picTomorrow = picTomorrow;
	}
	public String getPicTomorrow1()
	{
		return picTomorrow1;
	}
	public void setPicTomorrow1(String picTomorrow1)
	{
		this.picTomorrow1 = picTomorrow1;
	}
	
}
