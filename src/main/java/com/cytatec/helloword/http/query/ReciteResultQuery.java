/*
 * Builds the request for /getLastestReciteResult with the session token and a student id. A
 * non-empty reply is parsed into a GeneralResponse wrapping a fresh ReciteResult.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.response.ReciteResult;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class ReciteResultQuery extends BaseQuery {

    private String TAG = "ReciteResultQuery";
    public static final String QUERY_PATH = "/getLastestReciteResult";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_STUDENT_ID = "studentId";

    /**
     * Lists the same two keys the Context constructor adds; the no-argument constructor adds
     * neither.
     */
    private String[] requiredParamKeys = new String[]{KEY_TOKEN, KEY_STUDENT_ID};

    public ReciteResultQuery() {}

    /**
     * Both required keys are added here, and the token is read from the application when the query
     * is built, not when the request is sent.
     */
    public ReciteResultQuery(Context context, int studentId) {
        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
        this.addParameter(KEY_STUDENT_ID, studentId);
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
        // Null or empty content returns null, so callers must check for null before using the
        // response.
        if (!TextUtils.isEmpty(rawContent)) {
            baseResponse = new GeneralResponse<>(rawContent, new ReciteResult());
        }
        return baseResponse;
    }
}
