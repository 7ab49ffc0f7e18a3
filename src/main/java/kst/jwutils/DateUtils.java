package kst.jwutils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateUtils {
	
    /**
     * Get list of dates between two dates
     * @param date1 start date
     * @param date2 end date
     * @return return list of dates formatted as yyyy-MM-dd
     */
    public static List<String> getListOfDaysBetweenTwoDates(int[] date1, int[] date2) {
    	return getListOfDaysBetweenTwoDates(date1, date2, "yyyy-MM-dd");
    }
    
    /**
     * Get list of dates between two dates with custom pattern
     * @param date1 start date
     * @param date2 end date
     * @param pattern date format pattern, or empty for the default date string
     * @return return list of dates as strings
     */
    public static List<String> getListOfDaysBetweenTwoDates(int[] date1, int[] date2, String pattern) {
        List<String> dates = new ArrayList<String>();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.YEAR, date1[0]);
        calendar1.set(Calendar.MONTH, (date1[1]-1));
        calendar1.set(Calendar.DATE, date1[2]);
        calendar1.set(Calendar.HOUR, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);        
        calendar1.set(Calendar.MILLISECOND, 0);
        
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.YEAR, date2[0]);
        calendar2.set(Calendar.MONTH, (date2[1]-1));
        calendar2.set(Calendar.DATE, date2[2]);
        calendar2.set(Calendar.HOUR, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        calendar2.add(Calendar.DAY_OF_YEAR, 1);

        // Use this date format
        SimpleDateFormat sdFormat = new SimpleDateFormat(pattern, Locale.UK);

        // Loop until all the dates are added to the list 
        while (calendar1.before(calendar2)) {
        	if ("".equals(pattern)) {
        		dates.add(calendar1.getTime()+"");
        	} else {
        		dates.add(sdFormat.format(calendar1.getTime()));
        	}
        	
        	// Increment the date by 1 day
        	calendar1.add(Calendar.DAY_OF_YEAR, 1);
        }
        return dates;
    }

}
