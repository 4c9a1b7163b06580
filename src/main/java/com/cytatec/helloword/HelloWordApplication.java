/*
 * Holds process-wide session state. On start it reloads a saved login (token, phone number,
 * country code, user bean) from PreferencesManager, points BaseQuery.queryRoot at the stored
 * server name, and initialises the network monitor, crash handler and chat SDK helper. It also
 * keeps a list of live activities: BaseActivity adds each one in onCreate and removes it in
 * onDestroy, and the close methods walk that list to finish screens. A static flag records whether
 * the app was last sent to the background.
 */
package com.cytatec.helloword;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.cytatec.helloword.common.CrashHandler;
import com.cytatec.helloword.common.NetworkMonitor;
import com.cytatec.helloword.common.PreferencesManager;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.http.query.BaseQuery;

import java.util.LinkedList;
import java.util.List;

public class HelloWordApplication extends Application {
    public static final String TAG = "HelloWordApplication";
    private List<Activity> activityList = new LinkedList<Activity>();
    private PreferencesManager gPreferencesManager;
    /**
     * Static, so the foreground/background flag lives with the class rather than the instance;
     * moveToForeground and moveToBackground set it and isBackground reads it.
     */
    private static boolean isBackground = false;
    public static String currentUserNick = "";
    public static HelloWordHXSDKHelper hxSDKHelper = new HelloWordHXSDKHelper();
    private String serverName;
    
    public UserBean getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(UserBean loginInfo) {
        this.loginInfo = loginInfo;
    }

    private UserBean loginInfo = null;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    private String phoneNum = null;
    private String countryCode = null;
    private String token;
    private CrashHandler crashHandler;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化用户配置信息
        gPreferencesManager = new PreferencesManager(this);
        // Session fields are restored only when a non-empty token is stored; otherwise they stay
        // null.
        if (!TextUtils.isEmpty(gPreferencesManager.getToken())) {
            this.setToken(gPreferencesManager.getToken());            
            this.setPhoneNum(gPreferencesManager.getPhoneNum());
            this.setCountryCode(gPreferencesManager.getCountryCode());
            this.setLoginInfo(gPreferencesManager.getLoginInfo());
        }
        //初始化服务器地址
        serverName = gPreferencesManager.getCurrentServerName();
        // BaseQuery reads its root from this static field, so it is set here, before any activity
        // is created and can build a query.
        BaseQuery.queryRoot = serverName;
         
        timeConsumingInit();
        
        hxSDKHelper.onInit(this);
    }

    private String timeConsumingInit() {
        NetworkMonitor.getInstance().init(this.getApplicationContext());
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(this.getApplicationContext());
        
        return "Init Done";
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory...");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate");
        super.onTerminate();
    }

    /**
     * @return the gPreferencesManager
     */
    public PreferencesManager getConfig() {
        return gPreferencesManager;
    }

    public boolean isBackground() {
        Log.d(TAG, "isBackground:" + isBackground);
        return isBackground;
    }

    public void moveToForeground(Activity activity) {
        Log.d(TAG, "move to foreground");
        isBackground = false;
    }

    public void moveToBackground(Activity activity) {

        // Walks up to the top-level activity when the given one is embedded in a parent, then
        // moves that activity's whole task to the back.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        activity.moveTaskToBack(true);
        isBackground = true;
    }

    public void addActivity(Activity act) {
        activityList.add(act);
    }

    public void removeActivity(Activity act) {
        activityList.remove(act);
    }

    /**
     * Matching is by exact class, so subclasses of c are finished too. finish() does not shrink
     * the list, because removal happens later in BaseActivity.onDestroy, so the index loop reaches
     * every entry.
     */
    public void closeAllActivityExcept(Class<?> c) {
        for (int i = 0; i < activityList.size(); i++) {
            Activity act = activityList.get(i);
            if (act.getClass().equals(c)) {
            } else {
                act.finish();
            }
        }
    }

    public void closeActivity(Class<?> c) {
        // Scans from the newest entry and finishes only the most recently added instance of c.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity act = activityList.get(i);
            if (act.getClass().equals(c)) {
                act.finish();
                break;
            }
        }
    }

    /**
     * Only the in-memory token is blanked; phone number, login bean and stored preferences are
     * left as they are.
     */
    public void clearData() {
        setToken("");
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
