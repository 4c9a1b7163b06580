/*
 * Parses a login reply. ObjectResponse's constructor turns the string into jsonContent, and then
 * the token string is read from it. The userInfo field is mapped onto a new UserBean through
 * JsonUtil. Either value stays null when its key is absent.
 */
package com.cytatec.helloword.response;

import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.util.JsonUtil;

import org.json.JSONException;

public class LoginResponse extends ObjectResponse {
	public static final String KEY_TOKEN = "token";
	public static final String KEY_USER_INFO = "userInfo";
	private String token;
	private UserBean userInfo;
	public LoginResponse(String jsonRespStr) throws JSONException {
		super(jsonRespStr);
		// With no content both stay null.
		if (jsonContent != null) {
			if (jsonContent.has(KEY_TOKEN)) {
				token = jsonContent.getString(KEY_TOKEN);
			}
			if (jsonContent.has(KEY_USER_INFO)) {
				JsonUtil<UserBean> ju = new JsonUtil<UserBean>();
				userInfo = ju.jsonToBean(jsonContent.getString(KEY_USER_INFO), new UserBean());
			}
		}
	}
	public String getToken() {
		return token;
	}
	public UserBean getUserInfo() {
		return userInfo;
	}
}
