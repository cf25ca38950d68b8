/*
 * Formats millisecond timestamps as strings using a fixed table of SimpleDateFormat patterns. The
 * int constants below are indices into that table, and both formatting methods fall back to
 * pattern 0 for any index past its end.
 */
package com.daltero.crypto.echelon;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

final class DateUtil {
	public static final long ONE_DAY = 86400000;

	public static final String DEFAULT_MONTH_FORMAT = "yyyyMM";

	/**
	 * Shared by every format call; each call overwrites its begin and end indices, and the full
	 * returned buffer is used either way.
	 */
	public static final FieldPosition position = new        FieldPosition(
		    1);

	/**
	 * Order matters because each constant below is an index here, e.g. DATE_TYPE5 = 15 selects
	 * yyyy-MM-dd and TIME_TYPE4 = 19 selects HHmmssSSS.
	 */
	private static String[] pattern = { 
		"yyyyMMdd" ,
		"yyyy/MM/dd" ,
		"MM/dd/yyyy" ,
		"yyyy년 MM월 dd일" ,
		"dd MM yyyy" ,
		
		"HHmmss" ,
		"HH:mm:ss" ,
		"HH:mm:ss:SSS" ,
		"HH시 mm분 ss초" ,
    
		"yyyy/MM/dd HH:mm:ss" ,
		"yyyy/MM/dd E HH:mm:ss" ,
		"yyyy년 MM월 dd일 E HH:mm:ss" ,
		"E MMM dd HH:mm:ss z yyyy" ,
		"yyyy년 MM월 dd일 HH:mm:ss" ,
		"yyyy-MM-dd HH:mm:ss" ,
		"yyyy-MM-dd" ,
		"yyyyMMddHHmmss_SSS" ,
		"yyyyMMddHHmmss" ,
		"yyyy-MM-dd-HH.mm.ss. SSSSS",
		"HHmmssSSS",
		"yyyyMM"
		}; 
		
		/**
		 * DEFAULT and DATE_TYPE0 both select index 0, the yyyyMMdd pattern.
		 */
		public static final int DEFAULT = 0;

		public static final int DATE_TYPE0 = 0;
		public static final int DATE_TYPE1 = 1;
		public static final int DATE_TYPE2 = 2;
		public static final int DATE_TYPE3 = 3;
		public static final int DATE_TYPE4 = 4;
		public static final int DATE_TYPE5 = 15;

		public static final int TIME_TYPE0 = 5;
		public static final int TIME_TYPE1 = 6;
		public static final int TIME_TYPE2 = 7;
		public static final int TIME_TYPE3 = 8;

		public static final int DATE_TIME_TYPE0 = 9;
		public static final int DATE_TIME_TYPE1 = 10;
		public static final int DATE_TIME_TYPE2 = 11;
		public static final int DATE_TIME_TYPE3 = 12;
		public static final int DATE_TIME_TYPE4 = 13;
		public static final int DATE_TIME_TYPE5 = 14;

		public static final int DATE_TIME_TYPE6 = 16;
		public static final int DATE_TIME_TYPE7 = 17;
		
		public static final int DATE_TIME_TYPE8 = 18;
		
		public static final int TIME_TYPE4 = 19;

		public static final int DATE_TYPE6 = 20;

		static int[] nDays = { 
			31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 
		}; 
		
	
	public static String getCurrentDate() {
		return DateUtil.getCurrentDate(DateUtil.DEFAULT);
	}


	/**
	 * Reads the clock once and builds a new formatter per call; e.g. type 99 is out of range and
	 * falls back to yyyyMMdd.
	 */
	public static String getCurrentDate(int type) {

		long time = System.currentTimeMillis();

		Date date = new Date(time);
		if (type >= pattern.length) {
			type = 0;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern[type]);
		StringBuffer sb = new StringBuffer();
		StringBuffer returnValue = simpleDateFormat.format(date, sb, position);

		return returnValue.toString();
	}
	
	/**
	 * Same as getCurrentDate(int) but for a caller-given epoch-millisecond time; time 0 with type
	 * 15 gives the epoch date as yyyy-MM-dd in the default time zone.
	 */
	public static String getDate(int type, long time) {

		Date date = new Date(time);
		if (type >= pattern.length) {
			type = 0;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern[type]);
		StringBuffer sb = new StringBuffer();
		StringBuffer returnValue = simpleDateFormat.format(date, sb, position);

		return returnValue.toString();
	}
}
