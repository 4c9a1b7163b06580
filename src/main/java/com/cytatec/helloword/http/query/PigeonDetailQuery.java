/*
 * Describes one call to the /getPigeonDetail endpoint. The Context constructor fills in the token
 * and student id, and the overridden getters give the base class the path, tag and key lists.
 * parseResponse turns non-empty reply text into an ArrayResponse.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.response.ArrayResponse;
import com.cytatec.helloword.response.BaseResponse;

import org.json.JSONException;

public class PigeonDetailQuery extends BaseQuery {

    private String TAG = "PigeonDetailQuery";
    public static final String QUERY_PATH = "/getPigeonDetail";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_STUDENT_ID = "studentId";

    private String[] requiredParamKeys = new String[]{KEY_TOKEN, KEY_STUDENT_ID};

    public PigeonDetailQuery() {}

    /**
     * The token is read from the application object once, here. The cast throws ClassCastException
     * if the application is not a HelloWordApplication.
     */
    public PigeonDetailQuery(Context context, int studetId) {
        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
        this.addParameter(KEY_STUDENT_ID, studetId);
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
            // Passes a one-element String array where other queries in this package pass an entity
            // array such as Word[1].
            baseResponse = new ArrayResponse<>(rawContent, new String[1]);
        }
        return baseResponse;
    }
}
