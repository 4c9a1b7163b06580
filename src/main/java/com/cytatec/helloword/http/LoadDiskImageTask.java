/*
 * Background task that decodes the cached image file for a URL and hands the bitmap, or null if
 * decoding fails, to the callback on the main thread.
 */
package com.cytatec.helloword.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class LoadDiskImageTask extends AsyncTask<String, Void, Bitmap> {
    private AsyncImageLoader.ImageCallback imageCallback;
    private String imageUrl;

    public LoadDiskImageTask(AsyncImageLoader.ImageCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Saved here so onPostExecute can report which URL the bitmap belongs to.
        imageUrl = params[0];
        Bitmap bitmap = BitmapFactory.decodeFile(AsyncImageLoader.getImageFilePath(imageUrl));
        return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap result) {
        if (this.imageCallback != null) {
            imageCallback.imageLoaded(result, imageUrl);
        }
    }
}
