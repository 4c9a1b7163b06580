/*
 * Sends the phone number, password and country code to the login path with no session token. A
 * non-empty reply is parsed into a LoginResponse.
 */
package com.cytatec.helloword.http.query;

import android.text.TextUtils;

import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.LoginResponse;

import org.json.JSONException;

public class LoginQuery extends BaseQuery {

	public static final String QUERY_PATH = "/login";
	private String TAG = "LoginQuery";
	
	public static final String KEY_COUNTRY_CODE = "countryCode";
	public static final String KEY_PHONE_NUM = "phoneNum";
	public static final String KEY_PASS = "password";
	
	/**
	 * Pairs appear in this order, so the country code goes last even though it is listed first
	 * among the constants.
	 */
	private String[] requiredParamKeys = {KEY_PHONE_NUM, KEY_PASS, KEY_COUNTRY_CODE};
	
	/**
	 * Starts empty; all three keys must be added before getQueryUrl, or phoneNum is reported
	 * missing first.
	 */
	public LoginQuery() {
		super();
	}
	
	/**
	 * Any null argument is not stored and causes MissingRequiedParameterException when the URL is
	 * built.
	 */
	public LoginQuery(String phoneNum, String password, String countryCode) {
		addParameter(KEY_PHONE_NUM, phoneNum);
		addParameter(KEY_PASS, password);
		addParameter(KEY_COUNTRY_CODE, countryCode);
	}
	
	@Override
	protected String getQueryRelativePath() {
		return QUERY_PATH;
	}

	@Override
	protected String[] getRequiredParamKeyList() {
		return requiredParamKeys;
	}
	
	@Override
	protected String[] getOptionalParamKeyList() {
		return null;
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public BaseResponse parseResponse(String jsonRespStr) throws JSONException {
		// Empty or null reply text yields null.
		if (!TextUtils.isEmpty(jsonRespStr)) {
			return new LoginResponse(jsonRespStr);
		} else {
			return null;
		}
	}

}
