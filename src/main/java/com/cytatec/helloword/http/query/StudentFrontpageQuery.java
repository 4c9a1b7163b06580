/*
 * Builds the /student/studentFrontPage request from the session token alone and parses a non-empty
 * reply into a GeneralResponse holding a StudentFrontPage.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.response.StudentFrontPage;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class StudentFrontpageQuery extends BaseQuery {

    private String TAG = "StudentFrontpageQuery";
    public static final String QUERY_PATH = "/student/studentFrontPage";

    public static final String KEY_TOKEN = "token";

    private String[] requiredParamKeys = new String[]{KEY_TOKEN};

    /**
     * Creates a query with no parameters, so the required token key gets no value from this
     * constructor.
     */
    public StudentFrontpageQuery() {}

    public StudentFrontpageQuery(Context context) {
        // The token is read once, at construction, from the application object cast to
        // HelloWordApplication.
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
            // A new StudentFrontPage instance is made per call; null or empty text yields null
            // instead.
            baseResponse = new GeneralResponse<>(rawContent, new StudentFrontPage());
        }
        return baseResponse;
    }
}
