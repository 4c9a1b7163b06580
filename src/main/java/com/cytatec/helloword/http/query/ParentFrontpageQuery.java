/*
 * Loads the parent front page data with the session token as its only parameter. A non-empty reply
 * is parsed into a GeneralResponse holding ParentFrontPage.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.response.ParentFrontPage;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class ParentFrontpageQuery extends BaseQuery {

	public static final String QUERY_PATH = "/parent/parentFrontPage";
	private String TAG = "ParentFrontpageQuery";
	
	public static final String KEY_TOKEN = "token";

	private String[] requiredParamKeys = {KEY_TOKEN};
	
	/**
	 * Leaves the token unset, so it must be added through addParameter before getQueryUrl, or the
	 * token key is reported missing.
	 */
	public ParentFrontpageQuery() {
		super();
	}
	
	public ParentFrontpageQuery(Context context
			) {
		// The application context must be a HelloWordApplication; a null token is dropped and
		// reported missing when the URL is built.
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
		// Null or empty reply text returns null rather than a response.
		if (!TextUtils.isEmpty(jsonRespStr)) {
			return new GeneralResponse<ParentFrontPage>(jsonRespStr, new ParentFrontPage());
		} else {
			return null;
		}
	}
	
}
