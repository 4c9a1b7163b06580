/*
 * Builds the /uploadPortrait request that sends image data, passed in as a string, with its file
 * name and the session token. A non-empty reply is parsed into a GeneralResponse holding an
 * ImageBean.
 */
package com.cytatec.helloword.http.query;

import android.content.Context;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.entity.ImageBean;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.response.GeneralResponse;

import org.json.JSONException;

public class UploadPortraitQuery extends BaseQuery {

    private String TAG = "UploadPortraitQuery";
    public static final String QUERY_PATH = "/uploadPortrait";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_IMAGE_FILE = "imageFile";
    public static final String KEY_IMAGE_FILE_NAME = "imageFileName";

    /**
     * All three keys are required and match those the Context constructor adds.
     */
    private String[] requiredParamKeys = new String[]{KEY_TOKEN, KEY_IMAGE_FILE, KEY_IMAGE_FILE_NAME};

    public UploadPortraitQuery() {}

    /**
     * Both strings are stored as given. The image content is not encoded or checked here, so the
     * caller must supply it in the form the server expects.
     */
    public UploadPortraitQuery(Context context, String fileBase64, String fileName) {
        this.addParameter(KEY_TOKEN, ((HelloWordApplication)context.getApplicationContext()).getToken());
        this.addParameter(KEY_IMAGE_FILE, fileBase64);
        this.addParameter(KEY_IMAGE_FILE_NAME, fileName);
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
            // Null or empty text returns null; otherwise a new ImageBean goes with the text.
            baseResponse = new GeneralResponse<>(rawContent, new ImageBean());
        }
        return baseResponse;
    }
}
