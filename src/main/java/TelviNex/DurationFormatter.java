package TelviNex;

/**
 * A class that contains a utility method for formatting time in milliseconds to a readable format
 * HH:MM:SS. Hours are displayed
 * only if greater than 0. Minutes and seconds are always displayed.
 */
public final class DurationFormatter {
     private static String secondsText;
     private static String minutesText;
     private static String hoursText;

    static {
        Static.regClass(20);
        initStatics();
    }

    private DurationFormatter() {
    }

     /**
     * Formats a length of time as MM:SS, or as HH:MM:SS when the
     * hour part is not zero
     * 
     * @param time the time length in milliseconds
     * @return the formatted time String in the format hours:minutes:seconds
     */
     public static String formatDuration(long time) {
         //get total amount of seconds
         long totalSeconds = time / 1000;

         int seconds = (int) (totalSeconds % 60);
         int minutes = (int) ((totalSeconds / 60) % 60);
         // For example, 90061000 ms is 90061 s, which gives 1 s, 1 min and 25 % 24 = 1 h. The line
         // below then adds 24, producing "25:01:01".
         int hours = (int) ((totalSeconds / 3600) % 24);

         secondsText = (seconds < 10 ? "0" : "") + seconds;
         minutesText = (minutes < 10 ? "0" : "") + minutes;
         // under an hour, only display minutes and seconds
         if (totalSeconds < 3600) {
             return new String( minutesText + ":" + secondsText);
         }
         //add 24 to original amount of hours for each day spanned
         hours += (24 * (int) (totalSeconds / 3600 / 24));
         // Hours are padded to at least two digits but can grow past 99.
         hoursText = (hours < 10 ? "0" : "") + hours;
         return new String(hoursText + ":" + minutesText + ":" + secondsText );
     }

    public static String formatHoursMinutes( long time) {
        //get total amount of seconds
        long totalSeconds = time / 1000;

        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) ((totalSeconds / 3600) % 24);

             minutesText = (minutes < 10 ? "0" : "") + minutes;
        //add 24 to original amount of hours for each day spanned
        hours += (24 * (int) (totalSeconds / 3600 / 24));
        hoursText = (hours < 10 ? "0" : "") + hours;
        // Hours are always shown here. For example, 5400000 ms gives "01:30".
        return new String(hoursText + ":" + minutesText);
    }

    public static void initStatics() {
    }

    public static void clearStatics() {
        secondsText = null;
        minutesText = null;
        hoursText = null;
    }
}
