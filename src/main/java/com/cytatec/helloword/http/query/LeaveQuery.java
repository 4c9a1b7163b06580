/*
 * Submits a leave request for one student over a start and end time, both passed as text along
 * with the session token. A non-empty reply becomes an ObjectResponse.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.ObjectResponse;

import org.json.JSONException;

public class LeaveQuery extends BaseQuery {

	public static final String QUERY_PATH = "/leave";
	private String TAG = "LeaveQuery";
	
	public static final String KEY_TOKEN = "token";
	public static final String KEY_START_TIME = "startTime";
	public static final String KEY_END_TIME = "endTime";
	public static final String KEY_STUDENT_ID = "studentId";

	/**
	 * The URL follows this order: token, startTime, endTime, studentId.
	 */
	private String[] requiredParamKeys = {KEY_TOKEN, KEY_START_TIME, KEY_END_TIME, KEY_STUDENT_ID};
	
	/**
	 * The only constructor, so all four values are fixed when the query is created.
	 */
	public LeaveQuery(Context context, int studentId, String startTime, String endTime
			) {
		// The cast needs a HelloWordApplication; a null token is dropped and reported missing when
		// the URL is built.
		addParameter(KEY_TOKEN, ((HelloWordApplication) context.getApplicationContext()).getToken());
		// Times are sent as given and URL-encoded, so "10:00" becomes 10%3A00. A null time is
		// dropped and then reported missing.
		addParameter(KEY_START_TIME, startTime);
		addParameter(KEY_END_TIME, endTime);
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
		// Null or empty reply text returns null.
		if (!TextUtils.isEmpty(jsonRespStr)) {
			return new ObjectResponse(jsonRespStr);
		} else {
			return null;
		}
	}
	
}
