/*
 * Loads one beep sound into a single-stream SoundPool under key 1 and plays it at the music
 * stream's current volume. initSoundPool must run first, since play uses the context, pool and map
 * it sets.
 */
package com.alnora.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alnora.zhijiao.android.R;

import java.util.HashMap;
import java.util.Map;

public class SoundUtil {
	public static SoundPool sp;
	
	public static Map<Integer, Integer> suondMap;
	public static Context context;
	
	public static void initSoundPool(Context context){
		SoundUtil.context = context;
		sp = new SoundPool(1,AudioManager.STREAM_MUSIC,1);
		suondMap = new HashMap<Integer,Integer>();
		suondMap.put(1, sp.load(context, R.raw.beep,1));
	}
	
	public static void play(int sound,int number){
		
		AudioManager am = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
		float audioMaxVolumn = am.getStreamMaxVolume(am.STREAM_MUSIC);
		float volumnCurrent = am.getStreamVolume(am.STREAM_MUSIC);
		// A ratio from 0 to 1: volume 5 of a maximum 15 gives about 0.33 for both channels.
		float volum = volumnCurrent/audioMaxVolumn;
		sp.play(suondMap.get(sound), volum, volum, 1, number, 1);
	}
	

}
