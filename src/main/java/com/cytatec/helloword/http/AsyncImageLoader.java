/*
 * Process-wide singleton that returns a bitmap for an image URL at once from memory, or starts an
 * asynchronous load and returns null. loadDrawable checks the soft-reference cache, then the file
 * under the external data directory, then the network; loads report through LoadFileImageCallback,
 * which caches the bitmap and forwards it to the caller's callback. Images are keyed by the URL's
 * last path segment, so URLs ending in the same file name share one entry.
 */
package com.cytatec.helloword.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.cytatec.helloword.util.FileUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;

public class AsyncImageLoader {
    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure; a cleared
     * entry keeps its key but yields null.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    public final static String IMAGE_CACHE_PATH = "images/";

    /**
     * Keys of network loads in flight, so one image is not fetched twice at once; disk loads are
     * not tracked here.
     */
    private HashSet<String> imageLoading;

    private static AsyncImageLoader instance = new AsyncImageLoader();

    public interface ImageCallback {
        public void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }

    private class LoadFileImageCallback implements ImageCallback {
        private ImageCallback nextCallback;

        public LoadFileImageCallback(ImageCallback nextCallback) {
            this.nextCallback = nextCallback;
        }

        @Override
        public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
            // A null bitmap from a failed load is neither cached nor forwarded, so the caller's
            // callback hears nothing.
            if (imageDrawable != null) {
                imageCache.put(getImageKey(imageUrl), new SoftReference<Bitmap>(imageDrawable));
                if (nextCallback != null) {
                    nextCallback.imageLoaded(imageDrawable, imageUrl);
                }
            }
            // Runs on success and failure alike, so a failed network load can be retried by the
            // next loadDrawable call.
            imageLoading.remove(getImageKey(imageUrl));
        }

    }

    private AsyncImageLoader() {
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        imageLoading = new HashSet<String>();
    }

    public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback, Context context) {
        String key = getImageKey(imageUrl);
        if (imageCache.containsKey(key)) {
            System.out.println("Image " + key + " found in cache.");
            SoftReference<Bitmap> softReference = imageCache.get(key);
            Bitmap bitmap = softReference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (isImageExistsInDisk(imageUrl)) {
            System.out.println("Image " + key + " found in file.");
            new LoadDiskImageTask(new LoadFileImageCallback(imageCallback)).execute(imageUrl);
            return null;
        }
        // While a network load for this key is running, a second request starts nothing and
        // returns null, and its callback is not called.
        if (!imageLoading.contains(getImageKey(imageUrl))) {
            System.out.println("Query from network.");
            new LoadInternetImageTask(new LoadFileImageCallback(imageCallback)).execute(imageUrl);
            imageLoading.add(getImageKey(imageUrl));
        }
        return null;
    }

    /**
     * Example: a/b/pic.png gives pic.png; with a trailing slash, a/b/ gives b, because split drops
     * trailing empty strings.
     */
    private static String getImageKey(String imageUrl) {
        String keys[] = imageUrl.split("/");
        return keys[keys.length - 1];
    }

    public static String getImageFilePath(String imageUrl) {
        return FileUtil.getExternalDataDirectory() + IMAGE_CACHE_PATH + getImageKey(imageUrl);
    }

    public static boolean isImageExistsInDisk(String imageUrl) {
        return (new File(getImageFilePath(imageUrl))).exists();
    }

    public static AsyncImageLoader getInstance() {
        return instance;
    }

}
