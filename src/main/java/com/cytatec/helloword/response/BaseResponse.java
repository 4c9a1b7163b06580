/*
 * Parses a JSON reply and keeps the parsed object so subclasses can read the content field. The
 * string constructor throws JSONException if result or resultDesp is missing or has the wrong
 * type. The other constructors leave jsonResp null, so isContentExist can only be used on an
 * object built from a string.
 */
package com.cytatec.helloword.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
	public static final String KEY_RESULT_CODE = "result";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_RESULT_DESP = "resultDesp";

	protected int resultCode;
	protected String resultDesp;

	protected JSONObject jsonResp;

	public BaseResponse(String jsonRespStr) throws JSONException {
		jsonResp = new JSONObject(jsonRespStr);

		resultCode = jsonResp.getInt(KEY_RESULT_CODE);
		resultDesp = jsonResp.getString(KEY_RESULT_DESP);
	}

	public BaseResponse() {
	}

	public BaseResponse(int resultCode, String resultDesp) {
		this.resultCode = resultCode;
		this.resultDesp = resultDesp;
	}

	/**
	 * Throws JSONException when content is absent; an empty value, or the text null in any letter
	 * case, counts as no content.
	 */
	protected boolean isContentExist() throws JSONException {
		return !TextUtils.isEmpty(jsonResp.getString(KEY_CONTENT))
				&& !jsonResp.getString(KEY_CONTENT).equalsIgnoreCase("null");
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesp() {
		return resultDesp;
	}

	public void setResultDesp(String resultDesp) {
		this.resultDesp = resultDesp;
	}

}
