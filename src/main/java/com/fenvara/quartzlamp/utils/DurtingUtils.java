/*
 * Formats a millisecond duration as zero-padded mm:ss. For example, 125000 gives 02:05, and
 * minutes are not wrapped at an hour.
 */
package com.fenvara.quartzlamp.utils;

public class DurtingUtils {
    public static String getDurtingString(int durting){
        int s = durting/1000;
        int min = s/60;
        s = s%60;
        String mS = "";
        String sS = "";
        if(min < 10){
            mS = "0"+min;
        }else {
            mS = ""+min;
        }
        if(s<10){
            sS = "0"+s;
        }else {
            sS  = ""+s;
        }
        return mS+":"+sS;
    }
}
