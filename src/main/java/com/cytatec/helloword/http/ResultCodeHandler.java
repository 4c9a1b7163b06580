/*
 * Returns true when a response's result code lets it reach the listener.
 */
package com.cytatec.helloword.http;

import com.cytatec.helloword.response.BaseResponse;

public interface ResultCodeHandler<T extends BaseResponse> {
	public boolean handleResultCode(T response);
}
