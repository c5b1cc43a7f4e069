/*
 * Keeps small settings in the private SharedPreferences file "data": an RGB triple and an integer
 * type for each index, a default-activity id, and a first-run flag. Keys are the index followed by
 * a suffix, so index 3 uses "3r", "3g", "3b" and "3result", and absent keys read as 0. Each write
 * uses commit, which saves synchronously on the calling thread and returns a result that is
 * discarded here.
 */
package com.fenvara.quartzlamp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareData {
    public static int[] getColorByIndex(Context context , int index){
        // The initial contents are overwritten below, and each channel falls back to 0 if it was
        // never stored.
        int[] data = {0,1,2};
        SharedPreferences sp = context.getSharedPreferences("data",Context.MODE_PRIVATE);
        data[0] = sp.getInt(index+"r",0);
        data[1] = sp.getInt(index+"g",0);
        data[2] = sp.getInt(index+"b",0);
        return data;
    }

    public static void setColorByIndex(Context context,int index,int r,int g,int b){
        SharedPreferences.Editor sp = context.getSharedPreferences("data",Context.MODE_PRIVATE).edit();
        sp.putInt(index+"r",r);
        sp.putInt(index+"g",g);
        sp.putInt(index+"b",b);
        sp.commit();
    }

    public static int getColorTypeByIndex(Context context,int index){
        SharedPreferences sp = context.getSharedPreferences("data",Context.MODE_PRIVATE);
        return sp.getInt(index + "result" ,0);
    }

    public static void setColorTypeByIndex(Context context,int index,int type){
        SharedPreferences.Editor sp = context.getSharedPreferences("data",Context.MODE_PRIVATE).edit();
        sp.putInt(index+"result",type);
        sp.commit();
    }

    public static void setDefaultActivity(Context context,int ActivityId){
        SharedPreferences.Editor sp = context.getSharedPreferences("data",Context.MODE_PRIVATE).edit();
        sp.putInt("defaultActivity",ActivityId);
        sp.commit();
    }

    /**
     *判断第一次进入程序
     */
    public static boolean isFirstLoad(Context context){
        // Returns true only on the first call for this preferences file and stores false at once,
        // so every later call returns false, even within the same run.
        SharedPreferences sp = context.getSharedPreferences("data",Context.MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("firstload",true);
        if(isFirst){
            SharedPreferences.Editor sp2 = sp.edit();
            sp2.putBoolean("firstload",false);
            sp2.commit();
        }
        return isFirst;
    }
}
