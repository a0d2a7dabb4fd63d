/*
 * Static helpers that share no state. One sleeps for whole seconds, four render an
 * epoch-millisecond time in the default time zone at different precisions, and one converts
 * milliseconds to seconds. Two convert between UTF-8 strings and Base64 through b64, returning
 * null instead of throwing. The last rewrites identifier strings character by character.
 */
package com.xn.util;

import android.annotation.SuppressLint;

import com.xn.io.MLog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Aut {

	/**
	 * An interrupt is only printed, so the sleep ends early and the thread's interrupt flag stays
	 * cleared.
	 */
	public static void sl(int seconds) {
			try 
			{
				Thread.sleep(1000 * seconds);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
	}
	
	@SuppressLint("DefaultLocale")
	public static String dt(long time) { 
	      Date da = new Date(time);
	      Calendar cal = GregorianCalendar.getInstance(); 
	      cal.setTime(da); 
	      // Calendar.MONTH is zero-based, hence the +1, so the first month prints as 01.
	      String str =  String.format("%04d-%02d-%02d %02d:%02d:%02d",
	    		  cal.get(Calendar.YEAR),
	    		  cal.get(Calendar.MONTH) + 1,
	    		  cal.get(Calendar.DAY_OF_MONTH),
	    		  cal.get(Calendar.HOUR_OF_DAY),
	    		  cal.get(Calendar.MINUTE),
	    		  cal.get(Calendar.SECOND)
	    		  );
	      
	      return str;  
	  } 

   /**
    * Gives day-hour-minute-second only, with no year or month, so times exactly one month apart
    * format the same.
    */
   @SuppressLint("DefaultLocale")
   public static String gs(long time) { 
       Date da = new Date(time);
       Calendar cal = GregorianCalendar.getInstance(); 
       cal.setTime(da); 
       String str =  String.format("%02d-%02d-%02d-%02d",
     		  cal.get(Calendar.DAY_OF_MONTH),
     		  cal.get(Calendar.HOUR_OF_DAY),
     		  cal.get(Calendar.MINUTE),
                 cal.get(Calendar.SECOND)
     		  );
       
       return str;  
   } 
   

   /**
    * Same as gs but stops at minutes.
    */
   @SuppressLint("DefaultLocale")
   public static String date(long time) { 
       Date da = new Date(time);
       Calendar cal = GregorianCalendar.getInstance(); 
       cal.setTime(da); 
       String str =  String.format("%02d-%02d-%02d",
    		  cal.get(Calendar.DAY_OF_MONTH),
    		  cal.get(Calendar.HOUR_OF_DAY),
    		  cal.get(Calendar.MINUTE)
    		  );
       
       return str;  
   }   
   

   /**
    * Gives month-day-hour-minute, with the month shifted from zero-based like dt.
    */
   @SuppressLint("DefaultLocale")
   public static String MonDate(long time) { 
       Date da = new Date(time);
       Calendar cal = GregorianCalendar.getInstance(); 
       cal.setTime(da); 
       String str =  String.format("%02d-%02d-%02d-%02d",
    		  cal.get(Calendar.MONTH) + 1,
    		  cal.get(Calendar.DAY_OF_MONTH),
    		  cal.get(Calendar.HOUR_OF_DAY),
    		  cal.get(Calendar.MINUTE)
    		  );
       
       return str;  
   }   

   
   /**
    * Integer division truncates toward zero, so 1999 gives 1 and -1999 gives -1.
    */
   public static Long gsend(long millis) {
       return (millis / 1000);
  }

	/**
	 * Any failure, including a null oriStr, is printed and yields null.
	 */
	public static String e64(String oriStr) {
		String retStr = null;
		try 
		{
			byte[] bstr = oriStr.getBytes("utf-8");
			retStr = b64.getEncoder().encodeToString(bstr);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retStr;
	}
	
	/**
	 * ulr is only used to tag the log line; a malformed input is logged and returns null.
	 */
	public static String d64(String ulr, String enStr) {
		String retStr = null;
		try 
		{
			byte[] bstr = b64.getDecoder().decode(enStr);
			retStr = new String(bstr, "utf-8");
		} catch (Throwable e) {
			MLog.d("d64", "@{},[{}] exceptins:{}", ulr, enStr, e.getMessage());
		}
		return retStr;
	}
	
	// Drops ':' and '-', rotates letters by 13 while swapping their case, and shifts digits by 5.
	public static String macConv(char prefix, String mac) {
		// Trace: prefix 'i' with "a7:" gives 'i', then 'a' becomes (0+13)%26=13, which is 'N',
		// then '7' becomes (7+5)%10=2 and ':' is dropped, so the result is "iN2".
		StringBuilder macBuild = new StringBuilder();
		final int abcHalf = 13;
		final int abcMax = 26;
		final int numHalf = 5;
		final int numMax = 10;
		
		macBuild.append(prefix);
		
		for(int i = 0; i < mac.length(); ++i) {
			char c = mac.charAt(i);
			
			if (':' == 	c || '-' == c) {
				continue;
			}
			
			if (c >= 'a' && c <= 'z') {
				char cc = (char)((c - 'a' + abcHalf) % abcMax + 'A');
				macBuild.append(cc);
			} else if (c >= 'A' && c <= 'Z') {
				char cc = (char)((c - 'A' + abcHalf) % abcMax + 'a');
				macBuild.append(cc);
			} else if (c >= '0' && c <= '9') {
				// append(int) writes the single decimal digit, not a char code.
				macBuild.append((c - '0' + numHalf) % numMax);
			} else {
				// Any other character is copied unchanged.
				macBuild.append(c);
			}
		}
		
		return macBuild.toString();
	}
}
