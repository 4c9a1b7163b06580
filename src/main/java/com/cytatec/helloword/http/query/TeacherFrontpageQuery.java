/*
 * Builds the /teacher/getStudents request from the session token and parses a non-empty reply into
 * an ArrayResponse typed by a one-element StudentBean array.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.StudentBean;
import com.cytatec.helloword.response.ArrayResponse;
import com.cytatec.helloword.response.BaseResponse;

import org.json.JSONException;

public class TeacherFrontpageQuery extends BaseQuery {

    private String TAG = "TeacherFrontpageQuery";

    public static final String QUERY_PATH = "/teacher/getStudents";
    public static final String KEY_TOKEN = "token";

    private String[] requiredParamKeys = new String[]{KEY_TOKEN};

    /**
     * Adds no parameters, leaving the required token without a value.
     */
    public TeacherFrontpageQuery() {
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

    /**
     * Placed after the overrides, but works like the other Context constructors: it reads the
     * token from the application cast to HelloWordApplication.
     */
    public TeacherFrontpageQuery(Context context) {
        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
    }

    @Override
    public BaseResponse parseResponse(String rawContent) throws JSONException {
        BaseResponse baseResponse = null;
        // Null or empty content returns null; otherwise a fresh StudentBean[1] is passed alongside
        // the text.
        if (!TextUtils.isEmpty(rawContent)) {
            baseResponse = new ArrayResponse<>(rawContent, new StudentBean[1]);
        }
        return baseResponse;
    }
}
