/*
 * Loads a parent's home page by parent id and session token. A non-empty reply is parsed into a
 * GeneralResponse holding a UserBean.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class ParentHomeQuery extends BaseQuery {

	public static final String QUERY_PATH = "/parent/parentHomepage";
	private String TAG = "ParentHomeQuery";
	
	public static final String KEY_TOKEN = "token";
	public static final String KEY_PARENT_ID = "parentId";

	/**
	 * In the URL, token comes first and parentId second.
	 */
	private String[] requiredParamKeys = {KEY_TOKEN, KEY_PARENT_ID};
	
	/**
	 * Creates a query with no values; both keys must be added before getQueryUrl, or the token is
	 * reported missing.
	 */
	public ParentHomeQuery() {
		super();
	}
	
	public ParentHomeQuery(Context context, int parentId
			) {
		// The cast needs a HelloWordApplication; a null token is not stored and fails later as a
		// missing parameter.
		addParameter(KEY_TOKEN, ((HelloWordApplication) context.getApplicationContext()).getToken());
		// The id is sent as decimal text, for example 12 becomes "12".
		addParameter(KEY_PARENT_ID, parentId);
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
		// Empty or null text returns null.
		if (!TextUtils.isEmpty(jsonRespStr)) {
			return new GeneralResponse<UserBean>(jsonRespStr, new UserBean());
		} else {
			return null;
		}
	}
	
}
