package com.iflytek.voicegameagent.common;

import com.iflytek.config.SharedPrefConfig;
import com.iflytek.utils.string.StringUtil;

/**
 * Holds a lazily created single instance that reads and writes string settings in one named
 * preference store, opened by the private constructor.
 */
public class Common {

	private SharedPrefConfig mSharedPrefConfig = new SharedPrefConfig();

	private static Common common;
	
	public static Common getCommon(){
		if(common == null){
			common = new Common();
		}
		return common;
	}
	
	private Common() {
		mSharedPrefConfig.open("com.iflytek.musicsearching.CommonConfig");
	}

	public String getConfigValue(String key) {
		// A missing key yields an empty default.
		String value = mSharedPrefConfig.getString(key, "");
		if (!StringUtil.isNotBlank(value)) {
			value = StringUtil.defaultString(value);
		}
		return value;
	}

	public void saveConfigValue(String key, String value) {
		mSharedPrefConfig.putString(key, value);
	}
	
	

	public interface Common_Connected {
		/**
		 * Settings key for the connected game; changing this text leaves values already saved
		 * under the old key unread.
		 */
		String Connected_Game = "Connected_Gme";
	}
	
}
