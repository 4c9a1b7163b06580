/*
 * Receives a typed response after its result code has been accepted.
 */
package com.cytatec.helloword.http;

import com.cytatec.helloword.response.BaseResponse;

public interface OnResultListener<T extends BaseResponse> {
	public void onQueryResult(T response);
}
