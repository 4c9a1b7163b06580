/*
 * A single stateless helper that produces a text form of a Bitmap. Android ignores the quality
 * argument of 100 for the lossless PNG format.
 */
package com.cytatec.helloword.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Util {

	/**
	 * The bitmap compressed as PNG, then Base64-encoded.
	 */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

}
