/*
 * Stand-in for the analytics service's MobclickAgent, which no registry serves: screens report
 * resume and pause to it; this stand-in records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
