/*
 * Wraps the app's default SharedPreferences behind typed getters and setters, and derives device
 * identifiers and package version data. Writes use commit, so each setter blocks until the value
 * is saved before returning. getGuid and getFakeMAC generate a value on first use from a
 * name-based UUID of the device and then store it, so later calls read the stored value.
 * First-boot and last-version values are read and written by separate methods, leaving callers to
 * decide when to save them.
 */
package com.cytatec.helloword.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class PreferencesManager {
	private SharedPreferences preferences;
	Context mContext = null;

	public PreferencesManager(Context context) {
		mContext = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getGuid() {
		// Once the guid key exists its stored value is returned; otherwise one is derived,
		// committed, and read back.
		if (preferences.contains("guid")) {
			return preferences.getString("guid", null);
		} else {
			String guid = getUUID();
			preferences.edit().putString("guid", guid).commit();
			return preferences.getString("guid", null);
		}
	}

	public String getFakeMAC() {
		if (preferences.contains("fmac")) {
			return preferences.getString("fmac", null);
		} else {
			String fmac = getFMAC();
			preferences.edit().putString("fmac", fmac).commit();
			return preferences.getString("fmac", null);
		}
	}

	private String getFMAC() {
		String guid = getUUID();
		// Keeps the first 12 characters of Crypto.MD5 applied to a newly derived UUID string,
		// which requires that result to have at least 12 characters or substring throws.
		return Crypto.MD5(guid).substring(0, 12);
	}

	private String getUUID() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, androidId;
		androidId = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		UUID deviceUuid = null;
		try {
			// Prefers ANDROID_ID and falls back to the telephony device ID only when ANDROID_ID is
			// null; nameUUIDFromBytes builds a version 3 UUID, so the same input string always
			// gives the same UUID.
			if (androidId != null) {
				deviceUuid = UUID.nameUUIDFromBytes(androidId
						.getBytes("utf-8"));
			} else {
				tmDevice = tm.getDeviceId();
				deviceUuid = UUID.nameUUIDFromBytes(tmDevice
						.getBytes("utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this catch is not expected to run; if it did, the
			// method would return null.
			e.printStackTrace();
		}
		return deviceUuid != null ? deviceUuid.toString() : null;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getFirmware() {
		return Build.VERSION.RELEASE;
	}

	public String getVersionName() {
		String versionName = null;
		try {
			versionName = mContext.getPackageManager().getPackageInfo(
					"cn.xue2gen.surpar", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Removes the dots and parses the rest, so "1.2.3" gives 123; -1 when the package is not found.
	 */
	public int getVersionNameInt() {
		String versionName = getVersionName();
		// Parts are simply concatenated, so 1.10.0 gives 1100 while 1.9.9 gives 199; a name with
		// letters, such as 1.0-beta, makes parseInt throw NumberFormatException.
		return versionName != null ? Integer.parseInt(versionName.replace(".", "")) : -1;
	}

	public int getVersionCode() {
		// Stays -1 when the package is not found, the same value getLastVersion returns for a
		// missing key.
		int curVersionCode = -1;
		try {
			curVersionCode = mContext.getPackageManager().getPackageInfo(
					"com.cytatec.helloword", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return curVersionCode;
	}

	public boolean getFirstBoot() {
		// saveFirstBoot writes true, but only the key's presence is checked, so this returns true
		// until saveFirstBoot has been called once.
		return !preferences.contains("first_time");
	}

	public int getLastVersion() {
		// A missing key yields -1, so callers see -1 until saveCurrentVersion has stored a code.
		return preferences.contains("version_code") ? preferences.getInt(
				"version_code", -1) : -1;
	}

	public void saveFirstBoot() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("first_time", true);
		editor.commit();
	}

	public void saveCurrentVersion(int currentVersion) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("version_code", currentVersion);
		editor.commit();
	}

	public String getCurrentServerName() {
		// Returns HelloWord/mobile until setCurrentServerName stores another value.
		return preferences.getString("server_name", "HelloWord/mobile");
	}

	public void setCurrentServerName(String serverName) {
		preferences.edit().putString("server_name", serverName)
				.commit();
	}

	/**
	 * Returns the same instance used here, so edits made through it are seen by every getter in
	 * this class.
	 */
	public SharedPreferences getDefaultSharedPreferences() {
		return this.preferences;
	}
	
	private static final String KEY_TOKEN = "token";
	private static final String KEY_PHONE_NUMBER = "phone_number";
	private static final String KEY_LOGIN_INFO = "login_info";
	private static final String KEY_IS_SCORED = "is_scored";
	private static final String KEY_COUNTRY_CODE = "country_code";
	private static final String KEY_TEMP_RECITE_LIST = "temp_recite_list";

	public void setToken(String token) {
		preferences.edit().putString(KEY_TOKEN, token).commit();
	}

	public String getToken() {
		// Token, phone number, country code and temp recite list all default to an empty string
		// rather than null when unset.
		return preferences.getString(KEY_TOKEN, "");
	}

	public void setPhoneNum(String phoneNum) {
		preferences.edit().putString(KEY_PHONE_NUMBER, phoneNum).commit();
	}

	public String getPhoneNum() {
		return preferences.getString(KEY_PHONE_NUMBER, "");
	}
	
	public void setCountryCode(String countryCode) {
		preferences.edit().putString(KEY_COUNTRY_CODE, countryCode).commit();
	}

	public String getCountryCode() {
		return preferences.getString(KEY_COUNTRY_CODE, "");
	}

	public void setLoginInfo(UserBean loginInfo) {
		JsonUtil<UserBean> ju = new JsonUtil<UserBean>();
		// Stored as JSON text produced by JsonUtil, which getLoginInfo parses back.
		String loginInfoJson = ju.beanToJson(loginInfo);
		preferences.edit().putString(KEY_LOGIN_INFO, loginInfoJson).commit();
	}
	
	public UserBean getLoginInfo(){
		JsonUtil<UserBean> ju = new JsonUtil<UserBean>();
		// Reads the JSON saved by setLoginInfo, or an empty string if none was saved, and hands it
		// to JsonUtil together with a fresh UserBean.
		return ju.jsonToBean(preferences.getString(KEY_LOGIN_INFO, ""), new UserBean());
	}
	
	public void setScored(boolean isScored){
		preferences.edit().putBoolean(KEY_IS_SCORED, isScored).commit();
	}
	
	public boolean isScored(){
		return preferences.getBoolean(KEY_IS_SCORED, false);
	}

	public void setTempReciteListStr(String tempReciteListStr) {
		preferences.edit().putString(KEY_TEMP_RECITE_LIST, tempReciteListStr).commit();
	}

	public String getTempReciteListStr() {
		return preferences.getString(KEY_TEMP_RECITE_LIST, "");
	}

	public void clearUserData(){
		// Only the token is reset, to an empty string; phone number, country code, login info and
		// the other keys stay stored.
		setToken("");
	}
	
}
