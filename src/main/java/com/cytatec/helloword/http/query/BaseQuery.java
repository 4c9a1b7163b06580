/*
 * Builds the GET URL for one server call and hands the reply text to a subclass parser. Each
 * subclass supplies a relative path, ordered lists of required and optional parameter keys, a tag
 * and a parseResponse. Values are collected per instance through addParameter. getQueryUrl then
 * joins scheme, host, port, the shared queryRoot and the relative path, and appends the encoded
 * pairs from composeUrlParams. Values must be added before getQueryUrl is called, or an unset
 * required key raises MissingRequiedParameterException.
 */
package com.cytatec.helloword.http.query;

import com.cytatec.helloword.http.MissingRequiedParameterException;
import com.cytatec.helloword.response.BaseResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public abstract class BaseQuery {
	/**
	 * Used when the helloword.host system property is unset; the port constant falls back the same
	 * way for helloword.port.
	 */
	private static final String QUERY_HOST = "203.0.113.10";
	private static final String QUERY_PORT = "443";
	private static final String QUERY_SCHEMA = "https";
	
	/**
	 * Shared by every query instance and placed between the slash after the port and the relative
	 * path, so it must be assigned before any URL is built.
	 */
	public static String queryRoot;
	
	/**
	 * Every value is kept as a string, and adding the same key twice keeps only the last value.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	private void addCommonParams() {
		// no parameters are shared by all queries
	}
	
	/**
	 * A number is stored as decimal text, so 42 becomes "42"; a null key is ignored.
	 */
	public void addParameter(String key, int value) {
		if (key != null) {
			params.put(key, String.valueOf(value));
		}
	}
	
	public void addParameter(String key, long value) {
		if (key != null) {
			params.put(key, String.valueOf(value));
		}
	}
	
	public void addParameter(String key, String value) {
		// A null value is dropped rather than stored, so a required key given null later fails in
		// getRequiredParamValue.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void addKeyValueToUrl(StringBuffer sb, String key, String value) {
		// Null pairs are skipped, which is how unset optional keys drop out of the URL. An
		// ampersand goes before every pair except the first. Only the value is URL-encoded, so
		// keys must already be URL-safe.
		if(key != null && value != null) {
			if(sb.length() != 0)
				sb.append("&");
			sb.append(key);
			sb.append("=");
			sb.append(URLEncoder.encode(value));
			System.out.println("Param. Key: " + key);
		}
	}
	
	/**
	 * Pairs follow the key lists' order, not the map's: required keys first, then optional ones.
	 * LoginQuery with phone 123, password "a b" and code 86 gives
	 * phoneNum=123&password=a+b&countryCode=86. The required list must be non-null, while the
	 * optional list may be null. Null is returned only when both lists are empty.
	 */
	public String composeUrlParams() throws MissingRequiedParameterException, UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		String[] requiredParamKeys = getRequiredParamKeyList();
		String[] optionalParamKeys = getOptionalParamKeyList();
		if (requiredParamKeys.length != 0 || (optionalParamKeys != null && optionalParamKeys.length != 0)) {
			for (int i = 0; i < requiredParamKeys.length; i++) {
				addKeyValueToUrl(sb, requiredParamKeys[i], getRequiredParamValue(requiredParamKeys[i]));
			}
			if (optionalParamKeys != null) {
				for (int i = 0; i < optionalParamKeys.length; i++) {
					addKeyValueToUrl(sb, optionalParamKeys[i], getOptionalParamValue(optionalParamKeys[i]));
				}
			}
			return sb.toString();
		} else {
			return null;
		}
	}
	
	public String getQueryUrl() throws MissingRequiedParameterException, UnsupportedEncodingException {
		String paramStr = composeUrlParams();
		// Without pairs the bare path is returned; otherwise a question mark joins the path and
		// the pairs.
		if (paramStr == null) {
			paramStr = "";
		} else {
			paramStr = "?" + paramStr;
		}
		return getQueryPath() + paramStr;
	}
	
	public String getQueryPath() {
		return new StringBuilder(QUERY_SCHEMA).
				append("://").
				append(System.getProperty("helloword.host", QUERY_HOST)).
				append(":").
				append(System.getProperty("helloword.port", QUERY_PORT)).
				append("/").
				append(queryRoot).
				append(getQueryRelativePath()).toString();
	}
	
	private String getRequiredParamValue(String key) throws MissingRequiedParameterException {
		String value = params.get(key);
		if (value == null) {
			// The tag tells which query lacked the key.
			throw new MissingRequiedParameterException(key, getTag());
		} else {
			return value;
		}
	}
	
	private String getOptionalParamValue(String key) {
		String value = params.get(key);
		return value;
	}
	
	protected abstract String getQueryRelativePath();
	
	protected abstract String[] getRequiredParamKeyList();

	protected abstract String[] getOptionalParamKeyList();
	
	protected abstract String getTag();
	
	public abstract BaseResponse parseResponse(String jsonRespStr) throws JSONException;
}
