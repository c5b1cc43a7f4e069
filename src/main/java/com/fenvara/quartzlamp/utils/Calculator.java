/*
 * Smooths readings: each call moves the shared level a fifth of the way toward the new value.
 */
package com.fenvara.quartzlamp.utils;

public class Calculator
{
	public static float dbstart = 0;
	public static float dblast = 0;
	
	public static void setDbCount(float dbCount)
	{		
      dbstart = dblast + (dbCount-dblast) *0.2f;
      dblast =  dbstart;
			
	}
}
