/*
 * Builds the request for /student/getReciteWords, which sends only the session token, and parses a
 * non-empty reply into an ArrayResponse typed by a one-element Word array.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.Word;
import com.cytatec.helloword.response.ArrayResponse;
import com.cytatec.helloword.response.BaseResponse;

import org.json.JSONException;

public class ReciteWordsQuery extends BaseQuery {

    private String TAG = "ReciteWordsQuery";
    public static final String QUERY_PATH = "/student/getReciteWords";

    public static final String KEY_TOKEN = "token";

    private String[] requiredParamKeys = new String[]{KEY_TOKEN};

    public ReciteWordsQuery() {}

    public ReciteWordsQuery(Context context) {
        // Casts the application context to HelloWordApplication to read the token; any other
        // application class makes the cast throw ClassCastException.
        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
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
            // The array is freshly allocated with one null slot; null or empty content skips
            // construction and returns null.
            baseResponse = new ArrayResponse<>(rawContent, new Word[1]);
        }
        return baseResponse;
    }
}
