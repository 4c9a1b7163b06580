/*
 * Fetches the dictionary list with the session token as its only parameter. A non-empty reply is
 * parsed into an ArrayResponse of DictionaryBean.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.DictionaryBean;
import com.cytatec.helloword.response.ArrayResponse;
import com.cytatec.helloword.response.BaseResponse;

import org.json.JSONException;

public class DictionaryListQuery extends BaseQuery {

	public static final String QUERY_PATH = "/getDictionaryList";
	private String TAG = "DictionaryListQuery";
	
	public static final String KEY_TOKEN = "token";

	private String[] requiredParamKeys = {KEY_TOKEN};
	
	/**
	 * Starts with no token, so addParameter must set it before getQueryUrl, or
	 * MissingRequiedParameterException is thrown.
	 */
	public DictionaryListQuery() {
		super();
	}
	
	public DictionaryListQuery(Context context) {
		// Requires the application context to be a HelloWordApplication; a null token is silently
		// skipped and fails later as a missing parameter.
		addParameter(KEY_TOKEN, ((HelloWordApplication) context.getApplicationContext()).getToken());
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
		// An empty or null reply returns null, so callers must check before using the response.
		if (!TextUtils.isEmpty(jsonRespStr)) {
			return new ArrayResponse<DictionaryBean>(jsonRespStr, new DictionaryBean[1]);
		} else {
			return null;
		}
	}
	
}
