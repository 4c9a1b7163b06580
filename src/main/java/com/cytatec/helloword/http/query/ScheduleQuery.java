/*
 * Builds the /teacher/schedule request that sets up a recite plan for one student. The Context
 * constructor adds seven parameters, and the getters give the base class the path, tag and key
 * lists. parseResponse wraps a non-empty reply in a GeneralResponse holding a ReciteCourseBean.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.ReciteCourseBean;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class ScheduleQuery extends BaseQuery {

    private String TAG = "ScheduleQuery";
    public static final String QUERY_PATH = "/teacher/schedule";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_STUDENT_ID = "studentId";
    public static final String KEY_DICTIONARY_ID = "dictionaryId";
    public static final String KEY_COUNT_PER_TIME = "countPerTime";
    public static final String KEY_RECITE_TIME = "reciteTime";
    public static final String KEY_START_DATE = "startDate";
    public static final String KEY_IS_BIG_CHAOS = "isBigChaos";

    /**
     * All seven keys are required and match one for one the keys the Context constructor adds,
     * though in a different order from the addParameter calls.
     */
    private String[] requiredParamKeys = new String[]{
            KEY_TOKEN, KEY_DICTIONARY_ID, KEY_STUDENT_ID, KEY_COUNT_PER_TIME,
            KEY_RECITE_TIME, KEY_START_DATE, KEY_IS_BIG_CHAOS,
                                                };

    public ScheduleQuery() {}

    /**
     * countPerTime, reciteTime and startDate are passed through as the caller's strings with no
     * format check here; dictId and studentId go in as ints.
     */
    public ScheduleQuery(Context context, int studentId, int dictId, String countPerTime,
                         String reciteTime, String startDate, boolean isBigChaos) {

        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
        this.addParameter(KEY_DICTIONARY_ID, dictId);
        this.addParameter(KEY_STUDENT_ID, studentId);
        this.addParameter(KEY_COUNT_PER_TIME, countPerTime);
        this.addParameter(KEY_RECITE_TIME, reciteTime);
        this.addParameter(KEY_START_DATE, startDate);
        // The boolean is turned into the text true or false; for example, isBigChaos false is
        // added as the string false.
        this.addParameter(KEY_IS_BIG_CHAOS, String.valueOf(isBigChaos));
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
            baseResponse = new GeneralResponse<>(rawContent, new ReciteCourseBean());
        }
        return baseResponse;
    }
}
