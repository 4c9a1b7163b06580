/*
 * Builds the /studentHomepage request for one student, sending the session token and student id. A
 * non-empty reply is parsed into a GeneralResponse holding a StudentHomepage.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.response.StudentHomepage;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class StudentHomeQuery extends BaseQuery{
    private String TAG = "StudentHomeQuery";
    public static final String QUERY_PATH = "/studentHomepage";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_STUDENT_ID = "studentId";

    /**
     * Holds exactly the two keys the Context constructor adds, so an instance built that way
     * carries every required key.
     */
    private String[] requiredParamKeys = new String[]{KEY_TOKEN, KEY_STUDENT_ID};

    public StudentHomeQuery() {}

    /**
     * studentId is added as an int; the token comes from the application context at construction
     * time.
     */
    public StudentHomeQuery(Context context, int studentId) {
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
        if (!TextUtils.isEmpty(rawContent)) {
            // Only reached when rawContent is non-null and non-empty; otherwise the method returns
            // null.
            baseResponse = new GeneralResponse<>(rawContent, new StudentHomepage());
        }
        return baseResponse;
    }
}
