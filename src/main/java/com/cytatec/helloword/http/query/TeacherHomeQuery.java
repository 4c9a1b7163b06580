/*
 * Builds the /teacherHomepage request for one teacher from the session token and teacher id. A
 * non-empty reply is parsed into a GeneralResponse holding a TeacherHomepage.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.response.TeacherHomepage;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class TeacherHomeQuery extends BaseQuery {

    private String TAG = "TeacherHomeQuery";
    public static final String QUERY_PATH = "/teacherHomepage";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_TEACHER_ID = "teacherId";

    /**
     * Matches the two keys the Context constructor adds; the no-argument constructor adds neither.
     */
    private String[] requiredParamKeys = new String[]{KEY_TOKEN, KEY_TEACHER_ID};

    public TeacherHomeQuery() {}

    /**
     * teacherId is added as an int. The token is fetched from the HelloWordApplication when the
     * query is built, and the cast fails if the application is another class.
     */
    public TeacherHomeQuery(Context context, int teacherId) {
        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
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
        // TextUtils.isEmpty covers both null and zero-length text here, each giving a null result.
        if (!TextUtils.isEmpty(rawContent)) {
            baseResponse = new GeneralResponse<>(rawContent, new TeacherHomepage());
        }
        return baseResponse;
    }
}
