/*
 * Reports the end of a recite session with six required values: token, student id, error words,
 * recite id, accuracy and unfamiliar words. A non-empty reply is parsed into a GeneralResponse
 * holding a ReciteResult.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.response.ReciteResult;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class FinishReciteQuery extends BaseQuery {

	public static final String QUERY_PATH = "/teacher/finishRecite";
	private String TAG = "FinishReciteQuery";
	
	public static final String KEY_TOKEN = "token";
	public static final String KEY_STUDENT_ID = "studentId";
	public static final String KEY_ERROR_WORDS = "errorWords";
	public static final String KEY_RECITE_ID = "reciteId";
	public static final String KEY_ACCURACY = "accuracy";
	public static final String KEY_UNFAMILIAR_WORDS = "unfamiliarWords";

	/**
	 * URL order comes from this array, not from the constructor's add order. The recite id
	 * therefore follows the error words, and the unfamiliar words come last.
	 */
	private String[] requiredParamKeys = {KEY_TOKEN, KEY_STUDENT_ID, KEY_ERROR_WORDS, KEY_RECITE_ID, 
			KEY_ACCURACY, KEY_UNFAMILIAR_WORDS 
			};
	/**
	 * Leaves all six keys unset, so each must be added before getQueryUrl, or the first missing
	 * one, the token, is reported.
	 */
	public FinishReciteQuery() {
		super();
	}
	
	public FinishReciteQuery(Context context, int studentId, String errorWordStr, 
			String unfamiliarWords, int reciteId, float accuracy
			) {
		// Requires the application context to be a HelloWordApplication; a null token is skipped
		// and later reported missing.
		addParameter(KEY_TOKEN, ((HelloWordApplication) context.getApplicationContext()).getToken());
		addParameter(KEY_STUDENT_ID, studentId);
		// A null word string is dropped, which makes URL building throw for this key; the
		// unfamiliar words behave the same way.
		addParameter(KEY_ERROR_WORDS, errorWordStr);
		addParameter(KEY_RECITE_ID, reciteId);
		// The float is turned into text first, so 0.85f is sent as "0.85".
		addParameter(KEY_ACCURACY, String.valueOf(accuracy));
		addParameter(KEY_UNFAMILIAR_WORDS, unfamiliarWords);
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
			return new GeneralResponse<ReciteResult>(jsonRespStr, new ReciteResult());
		} else {
			return null;
		}
	}
	
}
