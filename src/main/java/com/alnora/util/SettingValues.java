/*
 * Lazily creates one shared instance and holds the current play time in a static field.
 */
package com.alnora.util;

public class SettingValues {

	private static SettingValues settingValues;

	/**
	 * 当前播放时间
	 */
	public static int currentTime = 0;
    
	public static SettingValues getInstance(){
		if(settingValues==null){
			settingValues = new SettingValues();
		}
		return settingValues;
	}
	
	public void clear() {
		
	}
	
}
