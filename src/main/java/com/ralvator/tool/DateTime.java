/*
 * Converts between Date objects and strings in fixed patterns, shifts dates by months or days, and
 * counts whole days between two dates. Every method that uses the shared static SimpleDateFormat
 * instances is static synchronized, so threads take turns on the same formatters. A parse failure
 * is printed and gives a null result instead of an exception.
 */
package com.ralvator.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateTime  {

    /**
     * SimpleDateFormat keeps mutable state while parsing, so these shared instances are only used
     * inside synchronized methods. Parsing is lenient by default, so an out-of-range field such as
     * month 13 rolls over instead of failing.
     */
    private static SimpleDateFormat standardTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat yyyy_MM = new SimpleDateFormat("yyyy-MM");
    private static SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat yyyyMMddHHssmmSSS = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    public static synchronized String getTimeByDate(Date date){
        return  standardTime.format(date);
    }

    /**
     * Parses and then re-formats, which normalises the text, e.g. "2016-13-01 00:00:00" becomes
     * "2017-01-01 00:00:00".
     */
    public static synchronized String getTimeByString(String dateStr){
        String str = null;
        try {
            str = standardTime.format(standardTime.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  str;
    }

    public static synchronized String getNameByDate(Date date){
        return  yyyyMMddHHssmmSSS.format(date);
    }

    public static synchronized String yyyyMMddByStr(String dateStr){
        String str = null;
        try {
            str = yyyy_MM_dd.format(yyyy_MM_dd.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  str;
    }

    public static synchronized String yyyyMMddByDate(Date date){
        return  yyyy_MM_dd.format(date);
    }
    public static synchronized String getFileByDate(Date date){
        return  yyyyMMdd.format(date);
    }

    public static synchronized String yyyy_MM(Date date){
        return  yyyy_MM.format(date);
    }

    public static synchronized String yyyy_MM(String dateStr){
        String str = null;
        try {
            str = yyyy_MM.format(yyyy_MM.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  str;
    }
    public static synchronized Date getDateByString(String dateStr){
       Date date = null;
        try {
            date = standardTime.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  date;
    }

    /**
     * Both strings must match yyyy-MM-dd. The result is the first date minus the second, so it is
     * negative when the first is earlier, and null if either fails to parse.
     */
    public static synchronized Integer differDay(String dateOne, String dateTwo) {
        Integer day = null;
        try {
            Date dOne = yyyy_MM_dd.parse(dateOne);
            Date dTwo = yyyy_MM_dd.parse(dateTwo);
             // Rounds to the nearest whole day, so a daylight-saving hour shift does not change the count.
             day = (int) Math.round((dOne.getTime() - dTwo.getTime())/86400000.0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }
    /**
     * Uses no shared formatter, so it is not synchronized. A value below 10 gets a leading zero,
     * e.g. 7 becomes "07".
     */
    public static String getNunber2(){
        StringBuffer ymd = new StringBuffer();
        Double number = Arith.round(Math.random(),2)*100;
        if(number<10){
            ymd.append("0");
        }
        ymd.append(number.intValue());
        return ymd.toString();
    }
    /**
     * Calendar.add keeps the day inside the target month, so 31 January plus one month gives the
     * last day of February. A negative number moves back.
     */
    public static synchronized String addMonth(Date date, Integer number){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, number);
        String dateTime = standardTime.format(calendar.getTime());
        return dateTime;
    }
    public static synchronized String addDay(Date date, Integer number){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, number);
        String dateTime = standardTime.format(calendar.getTime());
        return dateTime;
    }
    /**
     * Prints differDay=-16, because 3 October is 16 days before 19 October.
     */
    public static void main(String[] args) {
        System.out.println("differDay="+DateTime.differDay("2016-10-03","2016-10-19"));
    }
}
