/*
 * Exposes a reply's content as a raw JSONObject for subclasses; jsonContent stays null unless the
 * result is success and content exists, and content that is not an object throws JSONException.
 */
package com.cytatec.helloword.response;

import com.cytatec.helloword.constant.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectResponse extends BaseResponse {
	protected JSONObject jsonContent;
	public ObjectResponse() {
	}
	public ObjectResponse(String jsonRespStr) throws JSONException {
		super(jsonRespStr);
		if(resultCode == ResultCode.SUCCESS && isContentExist()){
			jsonContent = jsonResp.getJSONObject(BaseResponse.KEY_CONTENT);
		}
	}
	
	

}
