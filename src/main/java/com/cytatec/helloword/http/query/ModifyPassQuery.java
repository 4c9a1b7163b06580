/*
 * Changes the account password by sending the token, the current password and the new one. A
 * non-empty reply becomes an ObjectResponse.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.ObjectResponse;

import org.json.JSONException;

public class ModifyPassQuery extends BaseQuery {

	public static final String QUERY_PATH = "/modifyPassword";
	private String TAG = "ModifyPassQuery";
	
	public static final String KEY_TOKEN = "token";
	public static final String KEY_ORI_PASS = "originPassword";
	public static final String KEY_PASS = "password";

	/**
	 * URL pairs follow this order: token, originPassword, password.
	 */
	private String[] requiredParamKeys = {KEY_TOKEN, KEY_ORI_PASS, KEY_PASS};
	
	/**
	 * The only constructor, so all three values are supplied at creation.
	 */
	public ModifyPassQuery(Context context, String oriPassword, String password) {
		// The cast requires a HelloWordApplication; a null token is not stored and is later
		// reported missing.
		addParameter(KEY_TOKEN, ((HelloWordApplication) context.getApplicationContext()).getToken());
		// A null password on either side is dropped, and URL building then throws for that key.
		// Values are URL-encoded, so symbols are escaped.
		addParameter(KEY_ORI_PASS, oriPassword);
		addParameter(KEY_PASS, password);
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
