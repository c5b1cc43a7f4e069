/*
 * Formats hours and minutes as zero-padded HH:mm, sends the current local time as a nine-byte
 * frame through MyApplication.write, and joins two bytes into an unsigned 16-bit value.
 */
package com.fenvara.quartzlamp.utils;

import android.util.Log;

import com.fenvara.quartzlamp.application.MyApplication;

import java.util.Calendar;

public class TimerUtils {
    public static String getTimerString(int h,int min){
        String hS = "";
        String mS = "";
        if(h<10){
            hS = "0"+h;
        }else {
            hS = ""+h;
        }
        if(min<10){
            mS = "0"+min;
        }else {
            mS = ""+min;
        }
        return hS +":"+mS;
    }

    public static void updatePhoneTimerToLight(){
        Calendar cal = Calendar.getInstance();//使用日历类
        int h = cal.get(Calendar.HOUR_OF_DAY);//得到小时
        int min = cal.get(Calendar.MINUTE);//得到分钟
        int s = cal.get(Calendar.SECOND);// 获取秒
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 sends Sunday as 0.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;// 获取星期
        Log.e("同步时间",""+h+","+min+","+w);
        MyApplication.getInstance().write(new byte[]{
                0x7e,0x07,(byte) 0x83, (byte) h, (byte) min,(byte) s,(byte) w,(byte) 0xff,(byte)0xef
        });
    }

    /**
     * 两个字节合为一个整数的方法。
     */
    public static int bytesToInt2(byte[] b, int iStart) {
        // b[iStart] is the high byte, and masking with 0xFF stops sign extension. So {0x01, 0x2C}
        // gives 300, and {0xFF, 0xFF} gives 65535 rather than -1.
        return (0xFF & b[iStart]) << 8 | (0xff & b[iStart + 1]);
    }
}
