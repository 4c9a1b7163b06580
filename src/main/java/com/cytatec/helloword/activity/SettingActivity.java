/*
 * Settings screen whose buttons open the personal-info editor or the password screen, or log the
 * user out. Logout runs a LogoutQuery through a QueryTask; when it returns, the listener clears
 * the application's data, opens the login screen, signs out of the chat service, closes the other
 * activities and clears the saved user data.
 */
package com.cytatec.helloword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.easemob.chat.EMChatManager;
import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.LogoutQuery;
import com.cytatec.helloword.response.ObjectResponse;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Button editPersonalInfoButton;
    private Button modifyPassButton;
    private Button buyCouponButton;
    private Button logoutButton;

    /**
     * Most recent logout task, kept so that a repeated tap can cancel it before a new one starts.
     */
    private QueryTask<ObjectResponse> lastLogoutQueryTask = null;

    @Override
    public String getTag() {
        return "SettingActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initBackButton();

        logoutButton = (Button) findViewById(R.id.btn_logout);
        buyCouponButton = (Button) findViewById(R.id.btn_buy_coupon);
        editPersonalInfoButton = (Button) findViewById(R.id.btn_edit_personal_info);
        modifyPassButton = (Button) findViewById(R.id.btn_modify_password);

        logoutButton.setOnClickListener(this);
        buyCouponButton.setOnClickListener(this);
        editPersonalInfoButton.setOnClickListener(this);
        modifyPassButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Ids without a case here fall to the default branch and do nothing.
        switch (v.getId()) {
            case R.id.btn_edit_personal_info:
                jumpToActivity(EditPersonalInfoActivity.class);
                break;
            case R.id.btn_modify_password:
                jumpToActivity(ModifyPassAcitivity.class);
                break;

            case R.id.btn_logout:
                startLogoutQuery(new LogoutQuery(this));
                break;

            default:
                break;
        }
    }

    private void startLogoutQuery(LogoutQuery query) {
        // Cancelling the earlier task before replacing the field stops a second tap from leaving
        // two logout queries running.
        if (null != lastLogoutQueryTask) {
            lastLogoutQueryTask.cancel(true);
        }
        lastLogoutQueryTask = new QueryTask<ObjectResponse>(new OnResultListener<ObjectResponse>() {
            @Override
            public void onQueryResult(ObjectResponse response) {
                ((HelloWordApplication) getApplication()).clearData();
                // The login screen is started before closeAllActivityExcept runs, so it is the
                // activity left open once the others, this one included, are closed.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                // The Easemob chat session is signed out as well, next to the app's own logout
                // query and data clearing.
                EMChatManager.getInstance().logout();
                ((HelloWordApplication) getApplication())
                        .closeAllActivityExcept(LoginActivity.class);
                ((HelloWordApplication) getApplication()).getConfig().clearUserData();
            }
        }, this);
        showQueryDialog(lastLogoutQueryTask);
        lastLogoutQueryTask.execute(query);
    }
}
