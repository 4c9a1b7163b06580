/*
 * Runs one BaseQuery as an HTTP POST on a background thread and delivers the parsed response on
 * the main thread. doInBackground sends the query's composed parameters, reads the body as a
 * string and asks the query to parse it. onPostExecute passes the result, possibly null, to the
 * ResultCodeHandler, and only when that returns true to the OnResultListener, so without a handler
 * the listener is never called.
 */
package com.cytatec.helloword.http;

import android.os.AsyncTask;
import android.util.Log;

import com.cytatec.helloword.common.NetworkMonitor;
import com.cytatec.helloword.constant.ResultCode;
import com.cytatec.helloword.http.query.BaseQuery;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.util.NetworkUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class QueryTask<T extends BaseResponse> extends AsyncTask<BaseQuery, Void, T> {
    public static final String DEBUG_TAG = "QueryTask";
    private OnResultListener<T> onResultListener = null;
    private ResultCodeHandler<BaseResponse> resultCodeHandler = null;

    private BaseQuery query;

    private boolean isNetworkSuccess;

    private InputStream inputStream;
    private HttpURLConnection conn;

    public QueryTask(OnResultListener<T> onResultListener, ResultCodeHandler<BaseResponse> resultCodeHandler) {
        this.isNetworkSuccess = false;

        this.inputStream = null;
        this.conn = null;

        this.onResultListener = onResultListener;
        this.resultCodeHandler = resultCodeHandler;
    }

    @Override
    protected T doInBackground(BaseQuery... querys) {
        T result = null;

        String jsonResponseString = null;

        query = querys[0];

        // With no network it returns null without any request, and the handler then receives null.
        if (!NetworkMonitor.getInstance().isNetworkConnected()) {
            return result;
        }

        try {

            String urlString = query.getQueryPath();
            Log.d(DEBUG_TAG, "Url: " + urlString);
            URL url = new URL(urlString);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.connect();

            // The body is written before the response is read; getBytes uses the platform default
            // charset.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            String urlParameters = query.composeUrlParams();
            dos.write(urlParameters.getBytes());
            dos.close();

            int responseCode = conn.getResponseCode();
            Log.d(DEBUG_TAG, "Http Response Code: " + responseCode);

            // getInputStream throws IOException for status codes of 400 and above, so those end in
            // the catch with a null result.
            inputStream = conn.getInputStream();
            jsonResponseString = NetworkUtils.readInputStreamAsString(inputStream, this);

            Log.d(DEBUG_TAG, "JsonResult: " + jsonResponseString);
            isNetworkSuccess = true;
        } catch (MissingRequiedParameterException e) {
            // Either failure leaves isNetworkSuccess false, so null is returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection is released even after a failure.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (isNetworkSuccess) {
            try {
                result = (T) query.parseResponse(jsonResponseString);
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable JSON becomes a BaseResponse with ResultCode.JSON_EXCEPTION instead
                // of null, so the handler can report it.
                result = (T) new BaseResponse(ResultCode.JSON_EXCEPTION, "Json解析异常");
            }
        }

        return result;
    }

    @Override
    protected void onCancelled() {

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        boolean isResultSuccess = false;
        // result may be null here, so the handler must accept null.
        if (resultCodeHandler != null) {
            isResultSuccess = resultCodeHandler.handleResultCode(result);
        }
        if (onResultListener != null && isResultSuccess) {
            onResultListener.onQueryResult(result);
        }
    }
}
