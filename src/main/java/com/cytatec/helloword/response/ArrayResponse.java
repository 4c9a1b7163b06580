/*
 * Turns a reply's content array into a list of beans, leaving tList null unless the result is
 * success and content is present.
 */
package com.cytatec.helloword.response;

import com.cytatec.helloword.constant.ResultCode;
import com.cytatec.helloword.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONException;

public class ArrayResponse<T> extends BaseResponse {
	private ArrayList<T> tList;
	public ArrayResponse(String jsonRespStr, T[] tArray) throws JSONException{
		super(jsonRespStr);
		JsonUtil ju;
		if(resultCode == ResultCode.SUCCESS && isContentExist()){
			ju = new JsonUtil<T>();
			// tArray only supplies its runtime array type to Gson, so it must not be null; an
			// empty array works.
			T[] temp = (T[]) ju.jsonToBeanList(jsonResp.getString(BaseResponse.KEY_CONTENT),tArray);
			tList = new ArrayList<T>();
			for(T  t  : temp){
				tList.add(t);
			}
		}

	}
	public ArrayList<T> gettList() {
		return tList;
	}
	public void settList(ArrayList<T> tList) {
		this.tList = tList;
	}
	
}
