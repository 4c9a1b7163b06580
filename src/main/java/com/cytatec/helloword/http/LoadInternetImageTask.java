/*
 * Downloads one image on an AsyncTask background thread and writes the raw bytes to the disk path
 * AsyncImageLoader derives from the URL. It then decodes the bytes into a Bitmap and hands the
 * bitmap, with its URL, to an AsyncImageLoader.ImageCallback on the main thread. The URL arrives
 * as the first execute() argument and is kept in a field so that onPostExecute can pass it back
 * with the result.
 */
package com.cytatec.helloword.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cytatec.helloword.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadInternetImageTask extends AsyncTask<String, Void, Bitmap> {
    private AsyncImageLoader.ImageCallback imageCallback;
    private String imageUrl;

    public LoadInternetImageTask(AsyncImageLoader.ImageCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // On a network error the callback receives null.
        imageUrl = params[0];
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            InputStream inputStream = conn.getInputStream();
            // loadInputStreamAsBinary closes the stream.
            byte[] data = FileUtil.loadInputStreamAsBinary(inputStream);
            // The bytes are stored before decoding, so the file is written even when
            // decodeByteArray cannot decode them and returns null.
            FileUtil.storeDataToFile(AsyncImageLoader.getImageFilePath(imageUrl), data);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap result) {
        if (this.imageCallback != null) {
            imageCallback.imageLoaded(result, imageUrl);
        }
    }
}
