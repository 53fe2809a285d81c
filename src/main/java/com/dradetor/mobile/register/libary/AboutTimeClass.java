/*
 * Static helpers that turn the current clock or a date string into a weekday number, a period code
 * or a display string. Each one starts from Calendar.getInstance(), replaces the year, month and
 * day when a date is given, and then reads the fields it needs.
 */
package com.dradetor.mobile.register.libary;

import java.util.Calendar;

public class AboutTimeClass {
	//取得今日星期幾(星期一為1,星期日為7)
	static public int getNowWeekDay()
	{
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting one gives Monday 1 and
		// Sunday 0, and 0 is then moved to 7.
		int weekDay=c.get(Calendar.DAY_OF_WEEK)-1;
		if(weekDay==0)
			weekDay=7;
		return weekDay;
	}
	//由YYYY,MM,DD取得星期幾(星期一為1,星期日為7)
	static public int getWeekOfDay(String date){
		String [] list=date.split(",");
		Calendar cal2 = Calendar.getInstance();
		cal2.set(Calendar.YEAR, Integer.parseInt(list[0]));
		// Calendar months start at 0, hence the minus one. For "2015,04,24" this sets April 24,
		// 2015, which is a Friday, so the method returns 5. A non-numeric or missing part makes
		// parseInt or the array index throw.
		cal2.set(Calendar.MONTH, Integer.parseInt(list[1])-1);
		cal2.set(Calendar.DATE, Integer.parseInt(list[2]));
		int weekDay=cal2.get(Calendar.DAY_OF_WEEK)-1;
		if(weekDay==0)
			weekDay=7;
		return weekDay;
	}
	//由YY/MM/DD
	static public String getDateAndWeekOfDay(String date){
		String [] list=date.split("/");
		Calendar cal2 = Calendar.getInstance();
		cal2.set(Calendar.YEAR, Integer.parseInt(list[0]));
		cal2.set(Calendar.MONTH, Integer.parseInt(list[1])-1);
		cal2.set(Calendar.DATE, Integer.parseInt(list[2]));
		// The raw value stays as Sunday 1 to Saturday 7 because CommandPool.weekday puts Sunday at
		// index 1.
		int weekDay=cal2.get(Calendar.DAY_OF_WEEK);
		return String.format("%s年%s月%s日 %s", list[0], list[1], list[2], CommandPool.weekday[weekDay]);
	}
	//由民國年YY/MM/DD取得星期幾(星期一為1,星期日為7)
	static public int getRepublicEraWeekOfDay(String date){
		String [] list=date.split("/");
		Calendar cal2 = Calendar.getInstance();
		// The year is counted from 1911, so 104 becomes 2015.
		cal2.set(Calendar.YEAR, 1911+Integer.parseInt(list[0]));
		cal2.set(Calendar.MONTH, Integer.parseInt(list[1])-1);
		cal2.set(Calendar.DATE, Integer.parseInt(list[2]));
		int weekDay=cal2.get(Calendar.DAY_OF_WEEK)-1;

		if(weekDay==0)
			weekDay=7;

		return weekDay;
	}
	//取得今日幾時
	static public int getNowHour()
	{
		Calendar c = Calendar.getInstance();
		
		return c.get(Calendar.HOUR_OF_DAY);
	}
	//取得目前時段:1上午,2下午,其餘為3
	static public int getNowHour(int hosID)
	{
		int forHourList []={};
		Calendar nowTime = Calendar.getInstance();
		int returnInt=3;
		switch(hosID)
		{
		case CommandPool.soongHospitalID:
			forHourList= new int[]{800, 1400, 1830};
			break;
		default:
			// Bounds that are all zero make both ranges empty, so any other hospital ID gets 3.
			forHourList= new int[]{0, 0, 0};
		}
		// The time is packed as HHMM, so 14:05 becomes 1405. With the bounds 800, 1400 and 1830
		// that falls in the second range and the method returns 2.
		int nowHHMM=(nowTime.get(Calendar.HOUR_OF_DAY))*100+nowTime.get(Calendar.MINUTE);
		if( nowHHMM>=forHourList[0] && nowHHMM<forHourList[1] )
			returnInt=1;
		if( nowHHMM>=forHourList[1]  && nowHHMM<forHourList[2] )
			returnInt=2;
		return returnInt;
	}
	static public String republicEraToDC(String inputEraDate)//104/04/24 -> 2015年04月24日 星期五
	{
		//星期一~星期日星期陣列
		String [] weekDayArray={"","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
		String [] dateArray=inputEraDate.split("/");
		return ((Integer.parseInt(dateArray[0])+1911) + "年" 
				+ (dateArray[1]) + "月"
				+ (dateArray[2]) + "日 " 
				+ weekDayArray[AboutTimeClass.getWeekOfDay( ((Integer.parseInt(dateArray[0])+1911)+","+(dateArray[1])+","+(dateArray[2])))]);
	}
}
