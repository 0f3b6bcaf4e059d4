/*
 * Numbers and labels weeks that are named by week codes, which are yyyyMMdd strings for a week's
 * start day; the caller sets the first, last and current codes. A neighbouring code comes from
 * parsing a code, moving it seven days with Calendar and formatting it back. Week numbers count
 * the days from fweek through getTwoDay, and getDatePeriod turns that number into a dated label.
 * Each method builds its own SimpleDateFormat.
 */
package talvanix.babyteacher.dto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 周数据
 */
public class WeekInfo
{
	private String fweek;//firstWeek(yyyyMMdd)
	private String lweek;//lastWeek(yyyyMMdd)
	private String cweek;//currentWeek(yyyyMMdd)
	/**
	 * Only stored and returned; no method here reads it.
	 */
	private int cwindex;
	
	//检查是否是第一周  
	public boolean isFirstWeek(String weekCode)//参数为周编码(yyyyMMdd)
	{
		// This is plain string equality, so the code must match fweek character for character, and
		// a null weekCode throws NullPointerException.
		return weekCode.equals(fweek);
	}
	
	//检查是否是最后一周  
	public boolean isLastWeek(String weekCode)//参数为周编码(yyyyMMdd)
	{
		return  weekCode.equals(lweek);
	}
	
	// 获取当前周的前一周  
		public String getPrevWeekCode(String weekCode)//参数为周编码(yyyyMMdd)
		{
			
                // SimpleDateFormat parses leniently by default, so an out-of-range day or month
                // rolls over instead of failing. A ParseException is only printed, which leaves dt
                // null, and setTime then throws NullPointerException.
                SimpleDateFormat fmt1 = new SimpleDateFormat("yyyyMMdd");
                Date dt=null;
				try
				{
					dt = fmt1.parse(weekCode);
				} 
                catch(ParseException e)
				{ 
					e.printStackTrace();
				}
                
                Calendar calendar = Calendar.getInstance();
				calendar.setTime(dt);
				// Calendar carries the seven-day step across month and year boundaries, and
				// nothing stops the result from falling before fweek.
				calendar.add(Calendar.DATE,-7);
                Date d2 = calendar.getTime();
                SimpleDateFormat fmt =new SimpleDateFormat("yyyyMMdd");
            	String s  = fmt.format(d2);
            	return s;
			}
	
	// 获取当前周的后一周  
		public String getNextWeekCode(String weekCode)//参数为周编码(yyyyMMdd)
		{
			
        SimpleDateFormat fmt1 = new SimpleDateFormat("yyyyMMdd");
        Date dt=null;
		try 
		{
			dt = fmt1.parse(weekCode);
		} 
        catch(ParseException e)
		{ 
			e.printStackTrace();
		}
        
        Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE,+7);
        Date d2 = calendar.getTime();
        SimpleDateFormat fmt =new SimpleDateFormat("yyyyMMdd");
    	String s  = fmt.format(d2);
    	return s;
		} 
		 //根据周编码获取周数  
		public int getWeekTimes(String weekCode)//参数为周编码(yyyyMMdd)
		{
			int n=getTwoDay(fweek,weekCode);//两个时间相差的天数
			// Integer division gives week 1 for 0 to 6 days after fweek and week 2 for 7 to 13
			// days; 14 days gives 14/7+1 = 3. Division truncates toward zero, so a code up to 6
			// days before fweek, or a failed parse that returns 0, also yields 1.
			return n/7+1;
			
		}
		//根据周编码获取日期周段  例如  09.01-09.07
		public String getDatePeriod(String weekCode)//参数为周编码(yyyyMMdd)
		{
			int n=getWeekTimes(weekCode);//获取周数
			
			SimpleDateFormat fmt1 = new SimpleDateFormat("yyyyMMdd");
	        Date dt1=null;
			try
			{
				dt1 = fmt1.parse(weekCode);
			} 
	        catch(ParseException e)
			{ 
				e.printStackTrace();
			}
	        
	        Calendar calendar = Calendar.getInstance();
			calendar.setTime(dt1);
			// Six days on, so the range covers seven days counting weekCode itself.
			calendar.add(Calendar.DATE,+6);
	        Date dt2 = calendar.getTime();
	        SimpleDateFormat fmt =new SimpleDateFormat("MM.dd");
	    	
	    	String s =fmt.format(dt1)+"-"+fmt.format(dt2);
			return "第"+String.valueOf(n)+"周 " +s;
			
			
		}
		
		 public int getTwoDay(String startTime, String endTime)//两个时间相差的天数,解析失败时为0
		 {  
		        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd");  
		        int day = 0;  
		        try {  
		            java.util.Date date = myFormatter.parse(startTime);  
		            java.util.Date mydate = myFormatter.parse(endTime);  
		            // Rounded to whole days, so the hour a clock change adds or drops between the two
		            // dates does not lose a day. A parse error, including null input, leaves 0.
		            day = (int) Math.round((mydate.getTime() - date.getTime()) / (1000*24 * 60 * 60.0));  
		        } catch (Exception e) {  
		        }  
		        return day;  
		 } 
		public String getFweek()
		{
			return fweek;
		}

		/**
		 * fweek must be set before getWeekTimes or getDatePeriod runs. While it is null, getTwoDay
		 * returns 0 and every code counts as week 1.
		 */
		public void setFweek(String fweek)
		{
			this.fweek = fweek;
		}

		public String getLweek()
		{
			return lweek;
		}

		public void setLweek(String lweek)
		{
			this.lweek = lweek;
		}

		public String getCweek()
		{
			return cweek;
		}

		public void setCweek(String weekCode)
		{
			this.cweek = weekCode;
		}
		public int getCwindex()
		{
			return cwindex;
		}

		public void setCwindex(int cwindex)
		{
			this.cwindex = cwindex;
		}
	
}
