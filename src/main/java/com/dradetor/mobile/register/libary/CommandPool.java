/*
 * Shared constants: display tables for rooms, weekdays, time periods and one hospital's
 * departments and doctors, plus int codes and string keys that separate modules compare by value.
 * Most int codes follow one pattern: a four-digit request code such as 1003 gets its outcomes by
 * appending one digit (10031, 10032, 10033). The 2000, 3000 and 4000 ranges hold screen IDs,
 * background-task IDs and list-data codes. The string constants are identifiers rather than
 * content, so only their exact text matters, and changing one changes what every user of it
 * matches.
 */
package com.dradetor.mobile.register.libary;

public class CommandPool {
	
	/**
	 * Index 0 is the first room, so room n is at n-1, and there are ten entries.
	 */
	public final static String [] roomList={"一診","二診","三診","四診","五診","六診","七診","八診","九診","十診"};
	/**
	 * Index 0 is empty and index 1 is Sunday, which matches Calendar.DAY_OF_WEEK directly.
	 * AboutTimeClass.getDateAndWeekOfDay indexes it with that raw value, unlike the Monday-first
	 * numbers the other helpers there return.
	 */
	public final static String [] weekday={"","星期日","星期一","星期二","星期三","星期四","星期五","星期六"};//部分醫院星期1從週日開始
	public static final String FCMSERVER_URL="http://push.example:11905/APNSupporter/GetToken";
	/**
	 * This is a switch case label in AboutTimeClass.getNowHour(int), which needs a compile-time
	 * constant, so it has to stay a final static int set from a constant expression.
	 */
	public final static int soongHospitalID=100;
	//soong
	public final static String [] timeList={"上午","下午","晚上"};
	/**
	 * Flat table with five strings per doctor: a department code, the department name, a doctor
	 * code, the doctor's name and a number from 0 to 5, the same range as the indices of
	 * soongTitleName. There are 19 records. A doctor code can appear under two departments, so
	 * only the department code together with the doctor code is unique. Adding or removing a
	 * doctor means adding or removing all five strings together, otherwise every later record
	 * falls out of step.
	 */
	public final static String [] soongDocListString={"4","小兒科","D26","王大明","2","4","小兒科","D27","張文彬","2","4","小兒科","D28","黃家安","2",
		"4","小兒科","D29","趙子平","2","41","健兒科","D24","周雅婷","2","41","健兒科","D26","王大明","2","41","健兒科","D27","張文彬","2","41","健兒科","D28","黃家安","2",
		"5","婦產科","D01","錢東海","0","5","婦產科","D05","孫立新","1","5","婦產科","D09","鄭凱文","3","5","婦產科","D12","馮國泰","2","5","婦產科","D14","蔡明遠","2",
		"5","婦產科","D16","何平","2","5","婦產科","D18","呂方","2","5","婦產科","D31","羅書宇","2","5","婦產科","D30","葉美玲","2",
		"5","婦產科","D19","謝天佑","4","5","婦產科","D20","韓德昌","5"};
	public final static String [] soongTitleName={"院長","副院長","專科醫師","婦產科主任","感染科醫師","麻醉科醫師"} ;
	/**
	 * Each department name used in the second field of soongDocListString appears here, in a
	 * different order from the table.
	 */
	public final static String [] soongDeptList={"婦產科","小兒科","健兒科"};
	
	
	
	
	/**
	 * 1901 and 1902 sit apart from the 1001 to 1016 request sequence below.
	 */
	public final static int SericeStopAndRestart=1902;
	public final static int OnLineBookingUserInfoDataInputData=1901;
	
	/**
	 * The text of these keys is only an identifier; onLineBookingURL holds a label, not an
	 * address.
	 */
	public final static String onLineBookingURL="Online booking UrlString";
	public final static String onLineBookingParaValue="Online booking Para Value";
	public final static String onLineBookingRemindParaValue="Online booking para remind Para";
	public static final String onLineBookingInputParaValue = "Online booking input Para Value";
	/**
	 * onLineBookingResult and onLinebookingReaderResult differ only in a space and in letter case,
	 * which keeps them distinct keys. An edit that evened out spacing or case would merge them.
	 */
	public static final String onLineBookingResult = "OnLine booking result";
	public static final String onLinebookingReaderParams = "On Line query paramemter";
	public static final String onLinebookingReaderResult = "On Line booking result";
	public static final String onLineBookingStep1Result = "OnLine booking step1 result";
	public static final String onLineBookingReaderCancelID = "On line booking cancal id";
	public static final String onLineBookingReaderCancelResult = "On line booking cancal result";
	
	public final static String normalTime="Normal AD show Time";
	public final static String allADItem="all ad item";
	public final static String firstShowIndex="First show ad index";
	public final static String percentArray="show ad percent array list";
	
	/**
	 * 9901 is the ad-ready request, and 99011 to 99013 append one digit for its outcomes.
	 * ChangeNextAD below continues the 99xx range.
	 */
	public final static int isADReady=9901;
	public final static int isADReady_Yes=99011;
	public final static int isADReady_No=99012;
	public final static int ADisReady=99013;
	
	/**
	 * Request codes 1001 to 1016 run in order down to isGetStartDurgsReader, so a new request
	 * needs a number none of them uses.
	 */
	public final static int stopService=1001;
	public final static int keepAlive=1002;
	

	public final static int isGetRegisterListData=1003;
	public final static int isGetRegisterListData_Yes=10031;
	public final static int isGetRegisterListData_No=10032;
	public final static int isGetRegisterListData_Finsh=10033;
	
	
	
	public final static int isGetClinicHourListData=1004;
	public final static int isGetClinicHourListDataReturn_Yes=10041;
	public final static int isGetClinicHourListDataReturn_No=10042;
	public final static int isGetClinicHourListDataReturn_Finsh=10043;
	public final static int isNetworkOn=1005;
	
	public final static int isNetowrkOnReturn=1006;
	
	
	public final static int isGetClinicHourRestListData=1007;
	public final static int isGetClinicHourRestListDataReturn_Yes=10071;
	public final static int isGetClinicHourRestListDataReturn_No=10072;
	public final static int isGetClinicHourRestListDataReturn_Finsh=10073;

	public final static int isGetNewsList=1008;
	public final static int isGetNewsList_Yes=10081;
	public final static int isGetNewsList_No=10082;
	public final static int isGetNewsList_Finish=10083;
	/**
	 * Classroom outcomes run from 10091 to 10095; the last two are for the register step rather
	 * than the list fetch.
	 */
	public final static int GetClassroomList=1009;
	public final static int isGetClassroomList_Yes=10091;
	public final static int isGetClassroomList_No=10092;
	public final static int isGetClassroomList_Finish=10093;
	public final static int isGetClassroomListRegister_Error=10094;
	public final static int isGetClassroomListRegister_Finish=10095;
	
	public final static int GetGetBabyPictureList=1010;
	public final static int isGetBabyPictureList_Yes=10101;
	public final static int isGetBabyPictureList_No=10102;
	public final static int isGetBabyPictureList_Finish=10103;
	
	public final static int isGetGetRegisterClinicList=1011;
	public final static int isGetRegisterClinicList_Yes=10111;
	public final static int isGetRegisterClinicList_No=10112;
	public final static int isGetRegisterClinicList_Finish=10113;
	
	/**
	 * The appended digit here runs up to 4, giving four outcomes from 10121 to 10124.
	 */
	public final static int isGetStartOnlineBookingStep1=1012;
	public final static int isGetStartOnlineBookingStep1_Error=10121;
	public final static int isGetStartOnlineBookingStep1_Finish=10122;
	public final static int isGetStartOnlineBookingStep1_Finish_WithPara=10123;
	public final static int isGetStartOnlineBookingStep1_Error_WrongDate=10124;//掛號日期錯誤
	
	public final static int isGetStartOnlineBookingStep2=1013;
	public final static int isGetStartOnlineBookingStep2_Error=10131;
	public final static int isGetStartOnlineBookingStep2_Finish=10132;
	
	/**
	 * The reader request 1014 has seven outcomes, 10141 to 10147, including separate results for
	 * init and step1.
	 */
	public final static int isGetStartOnlineBookingReader=1014;
	public final static int isGetStartOnlineBookingReader_Error=10141;
	public final static int isGetStartOnlineBookingReader_Finish=10142;
	public static final int isGetStartOnlineBookingReader_init_Finish=10143;
	public static final int isGetStartOnlineBookingReader_init_Error=10144;
	public final static int isGetStartOnLineBookingReader_NoRecorder=10145;
	
	public static final int isGetStartOnlineBookingReader_step1_Finish=10146;
	public static final int isGetStartOnlineBookingReader_step1_Error=10147;

	
	public final static int isGetStartOnlineBookingCancal=1015;
	public final static int isGetStartOnlineBookingCancal_Error=10151;
	public final static int isGetStartOnlineBookingCancal_Finish=10152;
	/**
	 * 10153 marks an internal failure, separate from the ordinary error 10151.
	 */
	public final static int isGetStartOnlineBookingCancal_InternalError=10153;
	
	public final static int isGetStartDurgsReader=1016;
	public final static int isGetStartDurgsReader_Error=10161;
	public final static int isGetStartDurgsReader_Finish=10162;
	/**
	 * Besides error, finish and no-record, 10163 asks for the next page.
	 */
	public final static int isGetStartDurgsReader_GetNextPage=10163;
	public final static int isGetStartDurgsReader_NoRecorder=10164;
	
	public final static int ChangeNextAD=9902;
	/**
	 * Dialog request codes in the 9000 range, kept apart from the ad codes at 99xx.
	 */
	public final static int ShowAlertDialog_ServerError=9001;
	public final static int ShowAlertDialog_NetworkError=9002;
	
	//AsyncTask
	public final static int AsyncTask_GetClinicHourTable=3001;
	public final static int AsyncTask_GetClinicHourRestTable=3002;
	public final static int AsyncTask_GetNewRegisterNO=3003;
	public final static int AsyncTask_OnlineBooking_Step1=3004;
	public final static int AsyncTask_OnlineBooking_Step2=3005;
	public final static int AsyncTask_OnlineBookingReader=3006;
	/**
	 * 30061 extends 3006 with one more digit for the reader task's run after data input, following
	 * the same append-a-digit pattern.
	 */
	public final static int AsyncTask_OnlineBookingReader_AfterGetDataInput=30061;
	public final static int AsyncTask_OnlineBookingReaderCancal=3007;
	public final static int AsyncTask_ClassrommRegister=3008;
	public final static int AsyncTask_DurgsRegister=3009;
	
	/**
	 * These string keys sit beside the 4000-range codes spread through this section: clinic hours
	 * 4001, register list 4002, rest list 4003, remind list 4004 and register clinics 4005.
	 */
	public final static String newClinicHourList="new Clinic Hour list";
	public final static int getClinicHourListData=4001;

	public final static String newRegisterClinicHourList="new Register Clinic Hour List";
	public final static String newRegisterClinicHourList_maxDate="new Register Clinic Hour List maxDate";
	public final static String newRegisterClinicHourList_Month="new Register Clinic Hour List Month";
	public final static String newRegisterClinicHourList_Day="new Register Clinic Hour List Day";
	public final static String newRegisterClinicHourList_Year="new Register Clinic Hour List Year";
	public static String newRegisterList="new Register List";
	public final static int getRegisterClinicList=4005;
	public final static String newClinicHourRestList="new Clinic Hour Rest list";
	public final static int getClinicHourRestListData=4003;
	
	public final static String newsType="Get News type";
	public final static String departSelectType="type";
	public final static String newStringForDetail="Target News String";
	public final static String pageIndex="Page Index";
	/**
	 * 2005 and 2006 lie in the 2000 range used by the activity IDs but match none of them.
	 */
	public final static int GetPageIndex=2006;
	public final static int SetPageIndex=2005;
		
	public final static int getRegisterListData=4002;
	public final static int getRemindListData=4004;
	
	
	
	public final static String classRoomRegisterResult="Classroom register result";
	public final static String classRoomRegisterPara="Classroom register user input data";
	public final static String classRoomRegisterUrl="Classroom register url string";
	
	public final static String newNewsList="new News list";
	public final static String classRoomList="new classroom list";
	public final static String babyPictureList="new baby picture list";
	public final static String babyPictureIndex="baby picture index";
	public final static String drugsIndex="drugs index";
	public final static String returnNewsType="Return news type";

	
	public final static int keepAliveFirstCountdown=3000;
	public final static int keepAliveSecondCountdown=2;
	//call for notification
	public final static String callSoongActivity="com.dradetor.mobile.soong.send.to.userinterface";
	public final static String callSoongService="com.dradetor.mobile.soong.sned.to.service";
	public final static String callStandardActivity="com.dradetor.mobile.standard.send.to.userinterface";
	public final static String callStandardService="com.dradetor.mobile.standard.sned.to.service";
	
	//remind
	public final static String remindSetupDataString="remindSetupDataString";
	public final static String remindNotificationString="notification content";
	//intent flag
	public final static String intenType="Intent.Flag";
	
	//Default Activity ID
	public final static int HospitalRegisterMainActivityID=2001;
	public final static int HospitalRegisterInfoActivityID=2002;
	public final static int HospitalRegisterMainMenuActivityID=2003;
	public final static int HospitalRegisterRegisterInfoActivityID=2004;

	//Hospital register service
	public final static int HospitalRegisterBookingSelectActivityID=2010;
	public final static int HospitalRegisterBookingClinicHourListActivityID=2011;
	public final static int HospitalRegisterBookingClinicHourRestListActivityID=2012;
	public final static int HospitalRegisterBookingClinicRegisterActivityID=2013;
	public final static int HospitalRegisterBookingClinicRegisterReaderInputerActivityID=2014;
	public final static int HospitalRegisterBookingClinicRegisterReaderActivityID=2015;
	public final static int HospitalRegisterBookingClinicRegisterDataInputActivityID=2016;
	
	public final static int HospitalRegisterServiceListActivityID=2020;
	public final static int HospitalRegisterRemindListActivityID=2020;
	/**
	 * 5001 lies outside the 20xx block that the other activity IDs use.
	 */
	public final static int HospitalRegisterListActivityID=5001;
	public final static int HospitalRegisterMapActivityID=2021;
	public final static int HospitalRegisterTeamServiceActivityID=2022;
	public final static int HospitalRegisterNewsServiceActivityID=2023;
	public final static int HospitalRegisterNewsServiceDetailActivityID=2024;
	public final static int HospitalRegisterClassRoomServiceActivityID=2025;
	public final static int HospitalRegisterClassRoomServiceRegisterActivityID=2026;
	public final static int HospitalRegisterNursingHomeServiceActivityID=2027;
	public final static int HospitalRegisterBabyPictureServiceActivityID=2028;
	public final static int HospitalRegisterDrugsActivityID=2029;
	public final static int HospitalRegisterDrugsListActivityID=2030;
	public final static int HospitalRegisterAboutActivityID=2031;
	
	//gets
	public static final String drugsPara = "drugs para";
	public static final String drugsResult = "new drugs list";
	
	
	
}
