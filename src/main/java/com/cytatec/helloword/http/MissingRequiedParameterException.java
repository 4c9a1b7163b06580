package com.cytatec.helloword.http;

/**
 * Thrown by BaseQuery when a required parameter was never added; the message names the key and
 * the query's tag.
 */
public class MissingRequiedParameterException extends Exception {

	public MissingRequiedParameterException(String key, String tag) {
		super(tag + ": missing required parameter " + key);
	}

}
