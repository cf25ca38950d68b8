/*
 * Formats epoch-millisecond times as text using a fixed table of SimpleDateFormat patterns chosen
 * by index, and the int constants name positions in that table. getCurrentDate(int) and getDate
 * follow the same steps: replace an index past the end of the table with 0, build a new formatter
 * for that pattern, and format into a fresh StringBuffer through the shared FieldPosition.
 * getCurrentDate(int) uses the current system time, and getCurrentDate() calls it with index 0.
 */
package com.daltero.crypto.echelon2;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

final class DateUtil {

	    /**
	     * 24*60*60*1000 = 86,400,000, which fits in int before it is widened to long, so the
	     * product does not overflow.
	     */
	    public static final long 	ONE_DAY                = 24*60*60*1000; //하루치 밀리세컨드 값.

		public  static final String DEFAULT_MONTH_FORMAT = "yyyyMM";
		/**
		 * Every format call gets this object, and SimpleDateFormat writes into it the begin and
		 * end offsets of field id 1 (DateFormat.YEAR_FIELD); these methods never read those
		 * offsets, so the returned text does not depend on it.
		 */
		public  static final FieldPosition position = new FieldPosition(1);

	    /**
	     * The public constants below are indexes into this array, so inserting or reordering
	     * entries changes what each constant formats; all patterns use the JVM default time zone,
	     * and E, MMM and z also follow the default locale.
	     */
	    private static String[] pattern = { 
	                                        //--- 0
	    		                            "yyyyMMdd",
	                                        "yyyy/MM/dd",   
	                                        "MM/dd/yyyy",    
	                                        
	                                        "yyyy년 MM월 dd일",       
	                                        "dd MM yyyy",     
	                                      
	                                        //--- 5
	                                        "HHmmss",           
	                                        "HH:mm:ss",         
	                                        "HH:mm:ss:SSS",                                                                                        
	                                        "HH시 mm분 ss초",    
	                                        "yyyy/MM/dd HH:mm:ss",
	                                       
	                                       //--- 10
	                                        "yyyy/MM/dd E HH:mm:ss",                                
	                                        "yyyy년 MM월 dd일 E HH:mm:ss",                              
	                                        "E MMM dd HH:mm:ss z yyyy",
	                                        "yyyy년 MM월 dd일 HH:mm:ss",                              
	                                        "yyyy-MM-dd HH:mm:ss",
	 
	                                        //--- 15
	                                        "yyyy-MM-dd",
	                                        "yyyyMMddHHmmss_SSS",
	                                        "yyyyMMddHHmmss",
	                                        "yyyy-MM-dd-HH.mm.ss. SSSSS", 
	                                       
	                                       //--- 19
	                                        "HHmmssSSS",
	                                        "yyyyMM"
	                                      };
	    
	    public static final int DEFAULT         = 0;
	    public static final int DATE_TYPE0      = 0;
	    public static final int DATE_TYPE1      = 1;
	    public static final int DATE_TYPE2      = 2;
	    public static final int DATE_TYPE3      = 3;
	    public static final int DATE_TYPE4      = 4;
	   
	    /**
	     * The constants are not in table order: DATE_TYPE5 points at index 15, "yyyy-MM-dd", after
	     * the time types.
	     */
	    public static final int DATE_TYPE5      = 15;
        
        public static final int TIME_TYPE0      = 5;
	    public static final int TIME_TYPE1      = 6;
	    public static final int TIME_TYPE2      = 7;
	    public static final int TIME_TYPE3      = 8;
	    
	    public static final int DATE_TIME_TYPE0 = 9;
	    public static final int DATE_TIME_TYPE1 = 10;
	    public static final int DATE_TIME_TYPE2 = 11;
	    public static final int DATE_TIME_TYPE3 = 12;
	    public static final int DATE_TIME_TYPE4 = 13;
	    public static final int DATE_TIME_TYPE5 = 14;
	    /**
	     * Index 20, "yyyyMM", which is the same pattern text as DEFAULT_MONTH_FORMAT.
	     */
	    public static final int DATE_TYPE6      = 20;
	    public static final int DATE_TIME_TYPE6 = 16;
	    public static final int DATE_TIME_TYPE7 = 17;
	    public static final int DATE_TIME_TYPE8 = 18;
	    /**
	     * Index 19, "HHmmssSSS": hour, minute, second and milliseconds.
	     */
	    public static final int TIME_TYPE4      = 19;
	    
		    
 
	    /**
	     * Days per month with January at index 0; February is fixed at 28, with no leap-year
	     * adjustment.
	     */
	    static int[] nDays = {31,28,31,30,31,30,31,31,30,31,30,31};        
	      
	    /**
	     * 시스템의 현재 시간을 읽어서 날짜형식 문자열로 돌려준다.
	     *
	     */
	    public static String getCurrentDate() { 

	        // DEFAULT is index 0, "yyyyMMdd", which gives an eight-digit year-month-day string.
	        return getCurrentDate(DEFAULT);
	    }

	    /**
	     * 시스템의 현재 시간을 읽어서 입력한 형식의 문자열로 돌려준다.
	     *
	     */
	    public static String getCurrentDate( int type ) { 

	        long time = System.currentTimeMillis();
	        Date date = new Date(time);
	        
	        // Only the upper bound is checked: with 21 patterns, type 25 becomes 0 ("yyyyMMdd"),
	        // while a negative type reaches pattern[type] and throws
	        // ArrayIndexOutOfBoundsException.
	        if( type >= pattern.length )
	            type = 0;
	        
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern[type]);
	        StringBuffer sb = new StringBuffer();
	        StringBuffer returnValue = simpleDateFormat.format(date, sb, position);
	        
	        return returnValue.toString();
	    }

	    /**
	     * time형식 데이터를 입력하여 입력받은 형식으로 돌려준다.
	     * 
	     */
	    public static String getDate( int type , long time ) {
	        

	        // time is milliseconds since the epoch, and the output is rendered in the JVM default
	        // time zone.
	        Date date = new Date(time);
	        
	        // Same clamp as getCurrentDate(int): indexes 21 and above become 0, and negative
	        // indexes throw.
	        if( type >= pattern.length )
	            type = 0;
	        
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern[type]);
	        StringBuffer sb = new StringBuffer();
	        StringBuffer returnValue = simpleDateFormat.format(date, sb, position);
	        
	        return returnValue.toString();
	    }
	    
	 
	}
