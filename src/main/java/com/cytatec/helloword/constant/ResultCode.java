/*
 * Six int result codes numbered 1 to 6; 0 is not among them, so a default-initialized int matches
 * none.
 */
package com.cytatec.helloword.constant;

public class ResultCode {
	public final static int SUCCESS = 1;
	public final static int NEED_LOGIN = 2;
	public final static int INTERAL_ERROR = 3;
	public final static int USER_NOT_EXIST = 4;
	public final static int BUSSINESS_FAILURE=5;
	public final static int JSON_EXCEPTION = 6;
}
