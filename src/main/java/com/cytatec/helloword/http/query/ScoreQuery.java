/*
 * Builds the /scoreTeacher request that sends a score for a teacher. A non-empty reply is parsed
 * into an ObjectResponse, which, unlike the other queries here, gets no entity template.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.ObjectResponse;

import org.json.JSONException;

public class ScoreQuery extends BaseQuery{

    private String TAG = "ScoreQuery";
    public static final String QUERY_PATH = "/scoreTeacher";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_TEACHER_ID = "teacherId";
    public static final String KEY_SCORE = "score";
    public static final String KEY_FROM_TYPE = "fromType";

    private String[] requiredParamKeys = new String[]{KEY_TOKEN, KEY_TEACHER_ID, KEY_SCORE, KEY_FROM_TYPE};

    /**
     * This is the only constructor, so every instance has all four required keys; score is sent as
     * the caller's string, and fromWhich under the key fromType.
     */
    public ScoreQuery(Context context, int teacherId, String score, short fromWhich) {
        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
        this.addParameter(KEY_SCORE, score);
        // fromWhich is a short, so values outside -32768 to 32767 must be narrowed by the caller
        // before this call.
        this.addParameter(KEY_FROM_TYPE, fromWhich);
        this.addParameter(KEY_TEACHER_ID, teacherId);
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
            // Null or empty content returns null without building an ObjectResponse.
            baseResponse = new ObjectResponse(rawContent);
        }
        return baseResponse;
    }
}
