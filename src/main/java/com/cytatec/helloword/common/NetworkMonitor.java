/*
 * Keeps one process-wide receiver that tracks connectivity changes and answers queries about the
 * current network. init must be called first: it stores the context, fetches ConnectivityManager
 * and registers for CONNECTIVITY_ACTION broadcasts, and destroy later unregisters through that
 * same stored context. The query methods read live state from ConnectivityManager or WifiManager
 * on every call rather than caching it. On each broadcast, onReceive checks whether Wi-Fi or
 * mobile reports CONNECTED, and when neither does and the app is not in the background it shows a
 * network-unavailable toast.
 */
package com.cytatec.helloword.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.util.NotificationUtils;

/**
 * 全局网络监听器
 */
public class NetworkMonitor extends BroadcastReceiver {
	private static final String TAG = "NetworkMonitor";
	/**
	 * Created when the class loads, so getInstance never returns null, but its context and manager
	 * fields stay null until init runs.
	 */
	private static NetworkMonitor _instance = new NetworkMonitor();
	private ConnectivityManager mConnectivityManager;
	private Context mContext;

	public static NetworkMonitor getInstance() {
		return _instance;
	}

	public void init(Context context) {
		this.mContext = context;
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
	}

	public void destroy() {
		if (mContext != null) {
			mContext.unregisterReceiver(this);
		}
	}

	/**
	 * 检测网络是否可以使用
	 */
	public boolean isNetworkConnected() {
		// Re-fetches the manager through the stored context if it is still null.
		if (mConnectivityManager == null) {
			mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			// isAvailable reports whether a connection is possible, not that one is established;
			// no active network yields false.
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 检测Wifi网络是否已连接或正在连接
	 */
	public boolean isWifiConnected() {
		// Unlike isNetworkConnected, this returns false instead of fetching the manager when it is
		// null; a Wi-Fi link still being set up counts as true.
		if (mConnectivityManager != null) {
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isConnectedOrConnecting();
			}
		}
		return false;
	}

	/**
	 * 判断Wifi是否打开
	 */
	public boolean isWifiOpened() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return false;
		}
		// ENABLING and ENABLED count as on, DISABLED and DISABLING as off, and any other state,
		// such as WIFI_STATE_UNKNOWN, reaches the final false.
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
			return false;
		}
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
			return false;
		}
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			return true;
		}
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			return true;
		}
		return false;
	}

	/**
	 * 检测Mobile网络是否已连接
	 */
	public boolean isMobileConnected() {
		if (mConnectivityManager != null) {
			NetworkInfo mMobileNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null) {
				// Stricter than the Wi-Fi check: only a fully connected mobile link returns true,
				// while connecting does not.
				return mMobileNetworkInfo.isConnected();
			}
		}
		return false;
	}

	/**
	 * 获取连接的网络类型
	 */
	public int getConnectedType() {
		if (mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			// Gives the ConnectivityManager type constant of the active network, for example
			// TYPE_WIFI, or -1 when there is none, it is unavailable, or the manager is null.
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

	public void gotoNetworkSettings() {
		// Opens the system wireless settings screen through the context stored by init.
		mContext.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive while the manager is still null are ignored.
		if (mConnectivityManager != null) {
			boolean success = false;

			// 获取wifi连接状态
			NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI);
			// A null NetworkInfo, as for a device without that radio, counts as not connected.
			NetworkInfo.State state = wifiInfo != null ? wifiInfo.getState() : null;
			if (NetworkInfo.State.CONNECTED == state) {
				success = true;
				Log.d(TAG, "WiFi网络已连接");
			}
			// 获取mobile连接状态
			NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			state = mobileInfo != null ? mobileInfo.getState() : null;
			if (NetworkInfo.State.CONNECTED == state) {
				success = true;
				Log.d(TAG, "移动网络已连接");
			}

			// The cast requires the application object to be a HelloWordApplication, and the toast
			// is skipped whenever isBackground returns true.
			if (!success) {
				if (!((HelloWordApplication) mContext.getApplicationContext())
						.isBackground()) {
					NotificationUtils.showToast(mContext,
							R.string.network_unavailable);
				}
			}
		}
	}
}
