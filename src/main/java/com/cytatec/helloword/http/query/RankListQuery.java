/*
 * Builds the request for /getRankList, which carries only the session token, and parses a
 * non-empty reply into a GeneralResponse holding a RankList.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.response.RankList;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class RankListQuery extends BaseQuery {

    private String TAG = "RankListQuery";
    public static final String QUERY_PATH = "/getRankList";

    public static final String KEY_TOKEN = "token";

    private String[] requiredParamKeys = new String[]{KEY_TOKEN};

    /**
     * Leaves the parameter set empty; only the Context constructor adds the token listed in
     * requiredParamKeys.
     */
    public RankListQuery() {}

    public RankListQuery(Context context) {
        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
    }

    @Override
    protected String[] getRequiredParamKeyList() {
        return requiredParamKeys;
    }

    @Override
    protected String[] getOptionalParamKeyList() {
        // Returns null rather than an empty array, because this query declares no optional keys.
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
        // TextUtils.isEmpty is true for both null and a zero-length string, so either input
        // returns null rather than a response object.
        if (!TextUtils.isEmpty(rawContent)) {
            baseResponse = new GeneralResponse<>(rawContent, new RankList());
        }
        return baseResponse;
    }
}
