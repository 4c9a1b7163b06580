/*
 * Builds the /updatePersonalInfo request that sends a new username with the session token. A
 * non-empty reply is parsed into a GeneralResponse holding a UserBean.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class UpdatePersonalInfoQuery extends BaseQuery {

    private String TAG = "UpdatePersonalInfoQuery";
    public static final String QUERY_PATH = "/updatePersonalInfo";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_USERNAME = "username";

    /**
     * Both keys are required; the Context constructor supplies both.
     */
    private String[] requiredParamKeys = new String[]{KEY_TOKEN, KEY_USERNAME};

    public UpdatePersonalInfoQuery() {}

    /**
     * userName goes in as given under the key username, with no empty or null check in this class.
     */
    public UpdatePersonalInfoQuery(Context context, String userName) {
        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
        this.addParameter(KEY_USERNAME, userName);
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
            // A fresh UserBean is passed with the reply text. Null or zero-length text skips this
            // and returns null, so a caller cannot tell an empty reply from a missing one.
            baseResponse = new GeneralResponse<>(rawContent, new UserBean());
        }
        return baseResponse;
    }
}
