/*
 * Shares one recording voice controller with reference counting: each get adds a user, and each
 * release drops one, freeing the controller when the count reaches zero.
 */
package com.iflytek.voicegameagent.common;

import android.content.Context;

import com.iflytek.voicegamelib.voice.VoiceController;

public class VoiceControllerManager {
   
	private static VoiceController voiceController;
	private static int refCount = 0;
	
	public static VoiceController getVoiceController(Context ctx){
		if(voiceController == null){
			voiceController = new VoiceController(ctx);
			voiceController.initRecorder();
		}
		refCount++;
		return voiceController;
	}
	
	public static void release(){
		refCount--;
		if(refCount == 0){
			voiceController.release();
			voiceController = null;
		}
	}
}
