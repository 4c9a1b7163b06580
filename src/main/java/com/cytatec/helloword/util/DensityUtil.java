package com.cytatec.helloword.util;

import android.util.DisplayMetrics;

public class DensityUtil {

	/**
	 * Set by LauncherActivity from the application's resources.
	 */
	public static DisplayMetrics metrics;

}
