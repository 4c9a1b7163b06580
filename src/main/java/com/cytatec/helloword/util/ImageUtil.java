/*
 * Shrinks an image behind a content Uri and writes it back to that same Uri as PNG, replacing the
 * original content. It first reads only the bounds, then picks a power-of-two sample size to cut
 * memory, decodes at that size, and finally scales so both sides fit the long and short limits,
 * 800 and 480 by default. decodeUriAsBitmap decodes a Uri at full size.
 */
package com.cytatec.helloword.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {
	private static final int BIG_LENGTH = 800;
	private static final int SMALL_LENGTH = 480;

	public static void compressImage(Context context, Uri uri,
			int bigLength, int smallLength) {
		int orginW, orginH;
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			InputStream is = context.getContentResolver().openInputStream(uri);
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are loaded.
			BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			
			orginW = newOpts.outWidth;
			orginH = newOpts.outHeight;
			System.out.println("orginW:"+orginW);
			System.out.println("orginH:"+orginH);

			int be = 1;// be=1表示不缩放
			newOpts.inJustDecodeBounds = false;

			// The long limit applies to whichever side is longer; a square image takes the
			// landscape branch.
			if (orginH > orginW) {// 如果高度高的话根据高度固定大小缩放
				if (orginH > bigLength || orginW > smallLength) {// 如果高或宽超过限定大小
					int heightRatio = orginH / 2;
					int widthRatio = orginW / 2;
					// be doubles while half of each side divided by be still exceeds its limit.
					// For 3000 wide by 4000 high: 2000 and 1500 pass, then 1000 and 750 pass, then
					// 500 fails, so be is 4.
					while ((heightRatio / be) > bigLength
							&& (widthRatio / be) > smallLength) {
						be *= 2;
					}
				}
			} else {
				if (orginH > smallLength || orginW > bigLength) {// 如果高或宽超过限定大小
					int heightRatio = orginH / 2;
					int widthRatio = orginW / 2;
					while ((heightRatio / be) > smallLength
							&& (widthRatio / be) > bigLength) {
						be *= 2;
					}
				}
			}

			System.out.println("inSampleSize:"+be);
			newOpts.inSampleSize = be;// 设置缩放比例
			// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
			is = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			// Content that is no image is left as it is.
			if (bitmap == null)
				return;
			
			int h = bitmap.getHeight();
			int w = bitmap.getWidth();
			float scale;
			if(h > w){
				// The scale is the larger of the two overshoot ratios, so both sides end within
				// their limits. Continuing the example, the decode gives about 750 by 1000, scale
				// is max(1.25, 1.5625) = 1.5625, and the result is 480 by 640.
				scale = Math.max(((float)h/(float)bigLength), ((float)w/(float)smallLength));
			}else{
				scale = Math.max(((float)h/(float)smallLength), ((float)w/(float)bigLength));
			}
			
			System.out.println("scaleW:"+(int)(w/scale));
			System.out.println("scaleH:"+(int)(h/scale));
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(w/scale), (int)(h/scale), true);
			OutputStream os = context.getContentResolver().openOutputStream(uri);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void compressImage(Context context, Uri uri){
		compressImage(context, uri, BIG_LENGTH, SMALL_LENGTH);
	}
	/**
	 * Even values are returned unchanged and 1 returns 1. An odd value above 1 goes to the nearer
	 * of the two powers of two around it, with ties going to the lower one: 5 gives 4, and 3 gives
	 * 2.
	 */
	private int computeSampleSize(int options) {
		int initialSize, remain;
		int sqrt = options;
		initialSize = 0;
		boolean isPower = true;
		while (sqrt != 1) {
			if (options % 2 != 0) {
				isPower = false;
			}
			sqrt = sqrt / 2;
			initialSize++;
		}
		if (!isPower) {
			// 以下强制取接近该值的power值
			remain = (int) (Math.abs(Math.pow(2, initialSize) - options) > Math
					.abs(Math.pow(2, initialSize + 1) - options) ? Math.pow(2,
					initialSize + 1) : Math.pow(2, initialSize));
			options = remain;
		}
		return options;
	}
	

	/**
	 * Decode a image from a Uri
	 */
	public static Bitmap decodeUriAsBitmap(Uri imageUri, Context context){
        Bitmap bitmap = null;
        try {
            InputStream is = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Null here means the Uri could not be read; decodeStream also returns null for
            // content it cannot decode.
            return null;
        }
        return bitmap;
    }
}
