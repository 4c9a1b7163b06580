/*
 * Stand-in for the update service's UmengUpdateAgent, which no registry serves: the main screens
 * ask it for a newer app version; this stand-in records nothing and reports no update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
