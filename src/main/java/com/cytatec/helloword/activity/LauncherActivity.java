/*
 * Splash screen that, a short delay after creation, reads the app config and routes to login or to
 * a role-specific main screen, then closes itself. Routing depends only on whether a token is
 * saved and on the saved login's role. After routing it saves the first-boot flag and the current
 * version code and hands display metrics to DensityUtil.
 */
package com.cytatec.helloword.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.common.PreferencesManager;
import com.cytatec.helloword.entity.constant.Role;
import com.cytatec.helloword.util.DensityUtil;

public class LauncherActivity extends BaseActivity {

    public static final String TAG = "LauncherActivity";
    public static final String PACKAGE_NAME = "com.cytatec.helloword";
    private PreferencesManager pm; // 保存版本的配置信息
    boolean firstBoot = false; // 默认为否
    int lastVersion = 0;
    int currentVersion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // 执行一些初始化操作
        new Handler().postDelayed(new Runnable() {
            // Runs doInitProcess 100 ms after onCreate through a Handler on the main thread.
            @Override
            public void run() {
                // 执行初始化操作
                doInitProcess();
            }
        }, 100);
    }

    private void doInitProcess() {
        pm = ((HelloWordApplication) getApplication()).getConfig();
        // A failure reading these values is printed and ignored, leaving the field defaults of
        // false and 0.
        try {
            // 是否首次启动
            firstBoot = pm.getFirstBoot();
            // 当前版本
            currentVersion = pm.getVersionCode();
            lastVersion = pm.getLastVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no saved token, login is shown; an empty string counts as no token.
        if (TextUtils.isEmpty(pm.getToken())) {
            jumpToActivity(LoginActivity.class);
        } else {
            // 按角色跳转：2 教师，3 家长，4 学生
            switch (pm.getLoginInfo().getRole()) {
                // A role with no case here starts no screen, but the launcher still finishes
                // below.
                case Role.TEACHER:
                    jumpToActivity(TeacherMainActivity.class);
                    break;
                case Role.PARENT:
                    jumpToActivity(ParentMainActivity.class);
                    break;
                case Role.STUDENT:
                    jumpToActivity(StudentMainActivity.class);
                default:
                    break;
            }
        }
        // 更新状态
        pm.saveFirstBoot();
        // The first-boot flag and version are saved on every path, whichever screen was opened.
        pm.saveCurrentVersion(currentVersion);
        // DensityUtil.metrics is a static field set here from the application's display metrics.
        DensityUtil.metrics = ((HelloWordApplication) getApplication()).getResources().getDisplayMetrics();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
