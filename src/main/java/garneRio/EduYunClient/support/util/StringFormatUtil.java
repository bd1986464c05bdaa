/*
 * Checks mobile numbers and password strength, and converts between dates, millisecond values and
 * text. Every date method shares one static SimpleDateFormat per pattern, so changing a pattern
 * changes it for every caller. Parsers that return a Date give null on bad input, while the
 * parsers that return milliseconds give 0. Server timestamps with a 'T' separator and fractional
 * seconds go through getDate, which trims them before parsing. The seconds helpers split an
 * interval into parts that getLiveTime pads into an hh:mm:ss string.
 */
package garneRio.EduYunClient.support.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFormatUtil {
	/**
	 * The pattern allows an optional "+" and digit prefix, then exactly eleven digits starting
	 * with 1 whose second digit is 3 to 9. For example, "+8613812345678" matches, with "+86" as
	 * the prefix.
	 */
	public static final String PHONE_PATTERN = "^(\\+?\\d+)?1[3456789]\\d{9}$";

	public static final SimpleDateFormat yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static final SimpleDateFormat MM_dd_HH_mm = new SimpleDateFormat("MM月dd日 HH:mm",Locale.getDefault());
	public static final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm",Locale.getDefault());
	public static final SimpleDateFormat yyyy = new SimpleDateFormat("yyyy年",Locale.getDefault());
	public static final SimpleDateFormat yyyyMM = new SimpleDateFormat("yyyy年MM月",Locale.getDefault());
	public static final SimpleDateFormat MM_dd = new SimpleDateFormat("MM月dd日");
	public static final SimpleDateFormat yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.getDefault());
	public static final SimpleDateFormat MM__dd = new SimpleDateFormat("MM.dd", Locale.getDefault());
	public static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy年MM月dd日");
	public static final SimpleDateFormat MM___dd = new SimpleDateFormat("MM-dd");
	static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static final SimpleDateFormat HH_mm_ss = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

	/**
	 * getDateyyyy_MMString formats with this instance and getDateTime parses with it.
	 */
	public static SimpleDateFormat yyyy_mm = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

	public static boolean isMobileNumber(String mobileNumber){
		if(TextUtils.isEmpty(mobileNumber))
			return false;
		Pattern p = Pattern.compile(PHONE_PATTERN);
		Matcher m = p.matcher(mobileNumber);
		return m.matches();
	}

	public static String getHideMobileNumber(String mobileNumber){
		if(isMobileNumber(mobileNumber)){
			// Masks characters 3 to 6 of the last eleven, e.g. "13812345678" becomes "138****5678".
			int start = mobileNumber.length() - 11;
			return mobileNumber.substring(0, start + 3) + "****" + mobileNumber.substring(start + 7);
		}
		return null;
	}

	public static String getSeparateMobileNumber(String mobileNumber){
		if(isMobileNumber(mobileNumber)){
			// Splits the last eleven 3-4-4, any prefix kept with the first group, e.g. "13812345678" becomes "138-1234-5678".
			int start = mobileNumber.length() - 11;
			return mobileNumber.substring(0, start + 3) + "-" + mobileNumber.substring(start + 3, start + 7) + "-" + mobileNumber.substring(start + 7);
		}
		return null;
	}

	public static boolean isValidNumber(String number){
		// Only the length is checked, 3 to 12 characters inclusive, so letters pass too.
		return !TextUtils.isEmpty(number) && number.length()<=12&&number.length()>=3;
	}

	public static boolean isPasswordAllUnderlined(String pwd)
	{
		if(TextUtils.isEmpty(pwd))
			return false;
		// matches() needs the whole string to be underscores, so "__" is true and "a_" is false.
		Pattern p = Pattern.compile("[_]+");
		Matcher m = p.matcher(pwd);
		return m.matches();
	}

	public static boolean isEasyPwd(String pwd)
	{
		if(TextUtils.isEmpty(pwd))
			return true;

		if(pwd.equals("123456"))
			return true;

		// The regex repeats the first character once per character of the password, so "7777"
		// gives "7{4}", which matches. The digit test on the next line limits this to passwords
		// that start with a digit.
		String s = pwd.substring(0,1) + "{" + pwd.length()+ "}";
		if((pwd.charAt(0)>= '0' && pwd.charAt(0)<='9') && pwd.matches(s)){
			return true;
		}

		return false;
	}

	public static String getyyyyMMdd(Date date)
	{
		if(date == null)
			return null;
		return yyyyMMdd.format(date);
	}

	public static String getMM__dd(Date date){
		if(date == null)
			return null;
		return MM__dd.format(date);

	}
	/**
	 * The output includes the day and minutes in the yyyy年MM月dd日 HH:mm pattern, not just year and
	 * month.
	 */
	public static String getyyyy_mmString(Date date){
		if(date == null)
			return null;
		return yyyy_MM_dd_HH_mm.format(date);
	}

	public static String getDateHHString(Date date) {
		if(date == null)
			return null;
		return MM_dd_HH_mm.format(date);
	}

	public static String getDateMMddString(Date date) {
		if(date == null)
			return null;
		return MM_dd.format(date);
	}

	public static String getDateyyyyString(Date date) {
		if(date == null)
			return null;
		return yyyy.format(date);
	}

	public static String getDateyyyyMMString(Date date) {
		if(date == null)
			return null;
		return yyyyMM.format(date);
	}
	public static String getDateHHMMString(Date date) {
		if(date == null)
			return null;
		return HH_mm.format(date);
	}

	public static Date getDate(String date) {
		if(TextUtils.isEmpty(date))
			return null;
		try {
			// Everything from the first '.' is dropped, then 'T' becomes a space. A value shaped
			// yyyy-MM-ddTHH:mm:ss.fff thus becomes yyyy-MM-dd HH:mm:ss.
			if(date.indexOf('.')>=0){
				date = date.substring(0,date.indexOf('.'));
			}
			date = date.replace('T',' ');
			// Any parse failure or other exception is swallowed, and the method returns null.
			return yyyy_MM_dd_HH_mm_ss.parse(date);
		} catch (Exception e) {
		}
		return null;
	}



	public static String getDateTimeString(Date date) {
		if(date == null)
			return null;
		return yyyy_MM_dd_HH_mm_ss.format(date);
	}

	public static String getDateTimeString(long date) {
		// Millisecond values of zero or below return null instead of being formatted.
		if(date <= 0)
			return null;
		return yyyy_MM_dd_HH_mm_ss.format(new Date(date));
	}

	public static String getDateString(Date date) {
		if(date == null)
			return null;
		return yyyy_MM_dd.format(date);
	}

	public static Date parseTimeString(String time) {
		if(TextUtils.isEmpty(time))
			return null;
		try {
			// The result carries only the time of day; its date fields take the formatter's
			// defaults.
			return HH_mm_ss.parse(time);
		} catch (Exception e) {
		}
		return null;
	}

	public static String getTimeString(Date time) {
		if(time == null)
			return null;
		return HH_mm_ss.format(time);
	}

	public static boolean isStringEmpty(String str){
		// The literal text "null" counts as empty here, unlike TextUtils.isEmpty.
		return str == null || str.equals("") || str.equals("null");
	}

	public static String removeLastNumber(String str){
		// Trailing ASCII digits are stripped one at a time, so "room12" becomes "room" and "123"
		// becomes "". The empty check ends the loop.
		while (!TextUtils.isEmpty(str) && isNumber(str.charAt(str.length()-1))){
			str = str.substring(0, str.length()-1);
		}
		return str;
	}

	public static boolean isNumber(char c){
		return (c>= '0' && c<= '9');
	}
    public static String getDateyyyy_MMString(Date date){
        if(date == null)
            return null;
        return yyyy_mm.format(date);
    }

	/*
     * 根据yyyy-MM 格式转化为毫秒
     * */
	public static long getDateTime(String date){
		long dateTime = 0;
		try {
			//时间格式不一样
			if (date.contains("T")){
				Date parsed = StringFormatUtil.getDate(date);
				if (parsed != null) {
					dateTime = parsed.getTime();
				}
			}else {
				dateTime = StringFormatUtil.yyyy_mm.parse(date).getTime();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateTime;
	}

	/*
     * 2016年12月12日 00:11
     * 根据yyyy年MM月dd日 HH:mm 格式转化为毫秒
     * */
	public static long getyyyyMMddHHmmDateTime(String date) {

		long dateTime = 0;
		try {
			if (date.contains("T")) {
				//时间格式不一样
				Date parsed = StringFormatUtil.getDate(date);
				if (parsed != null) {
					dateTime = parsed.getTime();
				}
			}else {
				// This branch parses the yyyy年MM月dd日 HH:mm pattern, and a parse failure leaves 0.
				dateTime = StringFormatUtil.yyyy_MM_dd_HH_mm.parse(date).getTime();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateTime;
	}

	/*
     * 2016-12-12 00:11:00
     * 根据yyyy-MM-dd HH:mm:ss 格式转化为毫秒
     * */
	public static long getyyyyMMddHHmmssDateTime(String date) {

		long dateTime = 0;
		try {
			if (date.contains("T")) {
				//时间格式不一样
				Date parsed = StringFormatUtil.getDate(date);
				if (parsed != null) {
					dateTime = parsed.getTime();
				}
			}else {
				dateTime = StringFormatUtil.yyyy_MM_dd_HH_mm_ss.parse(date).getTime();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateTime;
	}

	/*
     * 返回时间差值，秒为单位
     * */
	public static long getIntervalTime(String date){
		// A failed parse gives 0, which makes the result the whole time since the epoch.
		long df = StringFormatUtil.getyyyyMMddHHmmssDateTime(date);
		long sys = System.currentTimeMillis();

		// The result is positive for past times, so a time 90 s ago gives 90.
		return (sys - df)/1000;
	}

	public static int getHour(long seconds){
		// For 3725 s, getHour gives 1 and getMinute gives 62 total minutes. getMinuteNoHour gives
		// the remainder of 2, and getSecond gives 5.
		return (int) (seconds/3600);
	}

	public static int getMinute(long seconds){
		return (int) (seconds/60);
	}

	public static int getMinuteNoHour(long seconds){
		return (int) (seconds/60%60);
	}

	public static int getSecond(long seconds){
		return (int) (seconds%60);
	}

	/**
	 * Each field below 10 gets a leading zero, so (1, 2, 5) becomes "01:02:05". Hours of 100 or
	 * more print in full.
	 */
	public static String getLiveTime(int hour,int minute,int second){
		StringBuilder time = new StringBuilder();
		if (hour<10){
			time.append("0").append(hour).append(":");
		}else {
			time.append(hour).append(":");
		}

		if (minute<10){
			time.append("0").append(minute).append(":");
		}else {
			time.append(minute).append(":");
		}

		if (second<10){
			time.append("0").append(second);
		}else {
			time.append(second);
		}
		return time.toString();
	}

	public static String getGenderString(int gender){
		// Only 0 and 1 map to the two gender labels; every other value returns the not-set label.
		switch (gender){
			case 0:
				return  "女";
			case 1:
				return "男";
		}
		return "未设置";
	}

}
