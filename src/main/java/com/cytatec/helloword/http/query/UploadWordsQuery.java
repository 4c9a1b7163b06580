/*
 * Builds the /teacher/uploadSelectedWords request for one student. It carries the session token,
 * an error-words string, and a start and end word sequence number. A non-empty reply is parsed
 * into a GeneralResponse holding a ReciteWords.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.response.ReciteWords;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class UploadWordsQuery extends BaseQuery {

    private String TAG = "UploadWordsQuery";
    public static final String QUERY_PATH = "/teacher/uploadSelectedWords";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_STUDENT_ID = "studentId";
    public static final String KEY_ERROR_WORDS = "errorWords";
    public static final String KEY_START_WORD_SEQ = "startWordSeq";
    public static final String KEY_END_WORD_SEQ = "endWordSeq";
    /**
     * All five keys are required and are the five the Context constructor adds, in the same order.
     */
    private String[] requiredParamKeys = new String[]{KEY_TOKEN, KEY_STUDENT_ID, KEY_ERROR_WORDS,
            KEY_START_WORD_SEQ, KEY_END_WORD_SEQ};

    public UploadWordsQuery() {}

    /**
     * Nothing here checks that startWordSeq is at most endWordSeq or that errorWord is non-empty;
     * for example, startWordSeq 10 and endWordSeq 5 are both added unchanged.
     */
    public UploadWordsQuery(Context context, int studentId, String errorWord,
                            int startWordSeq, int endWordSeq) {
        // The token is read from the application context, cast to HelloWordApplication, once at
        // construction.
        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
        this.addParameter(KEY_STUDENT_ID, studentId);
        this.addParameter(KEY_ERROR_WORDS, errorWord);
        this.addParameter(KEY_START_WORD_SEQ, startWordSeq);
        this.addParameter(KEY_END_WORD_SEQ, endWordSeq);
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
    protected String getQueryRelativePath() {
        return QUERY_PATH;
    }

    @Override
    public BaseResponse parseResponse(String rawContent) throws JSONException {
        BaseResponse baseResponse = null;
        if (!TextUtils.isEmpty(rawContent)) {
            // Null or empty rawContent returns null instead of a response.
            baseResponse = new GeneralResponse<>(rawContent, new ReciteWords());
        }
        return baseResponse;
    }
}
