/*
 * Maps a reply's content object onto one bean of the sample's class, leaving object null unless
 * the result is success and content exists.
 */
package com.cytatec.helloword.response;

import com.cytatec.helloword.constant.ResultCode;
import com.cytatec.helloword.util.JsonUtil;

import org.json.JSONException;

public class GeneralResponse<T> extends BaseResponse  {
	private T object;
	public GeneralResponse(String jsonRespStr, T t) throws JSONException {
		super(jsonRespStr);
		JsonUtil ju;
		if(resultCode == ResultCode.SUCCESS && isContentExist()){
			ju = new JsonUtil<T>();
			// t only gives Gson its runtime class, so it must be non-null.
			setObject((T) ju.jsonToBean(jsonResp.getString(BaseResponse.KEY_CONTENT),t));
		}
	}
	public T getObject() {
		return object;
	}
	public void setObject(T object) {
		this.object = object;
	}
	
	
	
}
