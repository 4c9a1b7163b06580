/*
 * Sets a student's recite time, sending the token, the time as text and the student id. A
 * non-empty reply becomes an ObjectResponse.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.ObjectResponse;

import org.json.JSONException;

public class ModifyReciteTimeQuery extends BaseQuery {

	public static final String QUERY_PATH = "/teacher/modifyReciteTime";
	private String TAG = "ModifyReciteTimeQuery";
	
	public static final String KEY_TOKEN = "token";
	public static final String KEY_TIME = "time";
	public static final String KEY_STUDENT_ID = "studentId";

	/**
	 * URL order is token, time, studentId.
	 */
	private String[] requiredParamKeys = {KEY_TOKEN, KEY_TIME, KEY_STUDENT_ID};
	
	/**
	 * The time string comes before the student id, and both are required.
	 */
	public ModifyReciteTimeQuery(Context context, String reciteTime, int studentId
			) {
		// Needs a HelloWordApplication context; a null token is skipped and later reported
		// missing.
		addParameter(KEY_TOKEN, ((HelloWordApplication) context.getApplicationContext()).getToken());
		// Sent as given but URL-encoded; a null time is not stored and causes
		// MissingRequiedParameterException.
		addParameter(KEY_TIME, reciteTime);
		addParameter(KEY_STUDENT_ID, studentId);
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
		// Empty or null text yields null.
		if (!TextUtils.isEmpty(jsonRespStr)) {
			return new ObjectResponse(jsonRespStr);
		} else {
			return null;
		}
	}
	
}
