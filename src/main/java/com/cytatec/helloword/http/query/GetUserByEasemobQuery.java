/*
 * Looks up a user by an easemob name together with the session token. A non-empty reply is parsed
 * into a GeneralResponse holding a UserBean.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class GetUserByEasemobQuery extends BaseQuery {

	public static final String QUERY_PATH = "/getUserInfoByEasemob";
	private String TAG = "GetUserByEasemobQuery";
	
	public static final String KEY_TOKEN = "token";
	public static final String KEY_EASEMOB_NAME = "easemobName";

	/**
	 * The token is placed first in the URL, then easemobName.
	 */
	private String[] requiredParamKeys = {KEY_TOKEN, KEY_EASEMOB_NAME};
	
	/**
	 * Creates a query with no values; both keys must be added before getQueryUrl or the token key
	 * is reported missing.
	 */
	public GetUserByEasemobQuery() {
		super();
	}
	
	/**
	 * The name comes before the context here, unlike the other query constructors.
	 */
	public GetUserByEasemobQuery(String easemobName, Context context) {
		addParameter(KEY_TOKEN, ((HelloWordApplication) context.getApplicationContext()).getToken());
		// A null name is not stored, so building the URL throws MissingRequiedParameterException
		// naming easemobName.
		addParameter(KEY_EASEMOB_NAME, easemobName);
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
		// Empty or null text yields null instead of a parsed user.
		if (!TextUtils.isEmpty(jsonRespStr)) {
			return new GeneralResponse<UserBean>(jsonRespStr, new UserBean());
		} else {
			return null;
		}
	}
	
}
