/*
 * Signs a user in with phone number, password and country code in two stages: an HTTP login query,
 * then a login to the chat server with the credentials that query returns. loginClicked checks the
 * fields and calls startLoginQuery. Its result listener stores the response and the user's role in
 * fields, and myEMCallBack reads them once the chat login finishes. Only then does it save the
 * session and open the home screen for that role. Tapping the logo switches the server root
 * between the production and test names.
 */
package com.cytatec.helloword.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.constant.Role;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.BaseQuery;
import com.cytatec.helloword.http.query.LoginQuery;
import com.cytatec.helloword.response.LoginResponse;
import com.cytatec.helloword.util.NotificationUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public static final int PHONE_NUM_LENGTH = 11;
	/**
	 * Value of msg.what that onError posts to myHandler when the chat login fails.
	 */
	private static final int MSG_MOBCHAT_LOGIN_FAILD = 100;
	private EditText etPhoneNum;
	private EditText etPassword;
	private EditText etCountryCode;
	private Button loginButton;
	private ImageView logoImage;
	/**
	 * loginClicked fills phoneNum and countryCode, and onLoginSuccess reads them back, so the
	 * saved values are the ones typed for the attempt that succeeded.
	 */
	private String phoneNum = null;
	private String countryCode = null;
	/**
	 * Only the latest login task is kept, and starting a new one cancels it.
	 */
	private QueryTask<LoginResponse> lastLoginQueryTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setupView();
	}

	@Override
	public String getTag() {
		return "LoginActivity";
	}

	private void setupView() {
		loginButton = (Button) findViewById(R.id.btn_login);
		etPhoneNum = (EditText) findViewById(R.id.username_view);
		etPassword = (EditText) findViewById(R.id.password_view);
		etCountryCode = (EditText) findViewById(R.id.country_code_view);

		// Prefills both fields from the application config, which onLoginSuccess writes, so the
		// last phone number and country code that logged in successfully reappear.
		etPhoneNum
				.setText(((HelloWordApplication) getApplicationContext())
						.getConfig().getPhoneNum());
		etCountryCode.setText(((HelloWordApplication) getApplicationContext())
				.getConfig().getCountryCode());

		logoImage = (ImageView) findViewById(R.id.image_logo);
		loginButton.setOnClickListener(this);
		logoImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			loginClicked();
			break;
		// 测试线上 和线下
		case R.id.image_logo:
			// Any server name other than HelloWord/mobile, compared ignoring case, is treated as
			// the test server and switched back to production. The application, its config and the
			// static BaseQuery.queryRoot are all set, so the three stay in step.
			if (((HelloWordApplication) getApplicationContext()).getServerName()
					.equalsIgnoreCase("HelloWord/mobile")) {

				((HelloWordApplication) getApplicationContext())
						.setServerName("HelloWordTest/mobile");

				((HelloWordApplication) getApplicationContext()).getConfig()
						.setCurrentServerName("HelloWordTest/mobile");
				
				BaseQuery.queryRoot = "HelloWordTest/mobile";

				NotificationUtils.showToast(getApplicationContext(),
						"HelloWordTest");
			} else {
				((HelloWordApplication) getApplicationContext())
						.setServerName("HelloWord/mobile");
				((HelloWordApplication) getApplicationContext()).getConfig()
						.setCurrentServerName("HelloWord/mobile");
				BaseQuery.queryRoot = "HelloWord/mobile";
				NotificationUtils.showToast(getApplicationContext(),
						"HelloWord");
			}
			break;
		}
	}

	private void loginClicked() {
		phoneNum = etPhoneNum.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		countryCode = etCountryCode.getText().toString().trim();

		// Checks run in order and only the first failure is shown. For example, a 5-character
		// password gets the too-short toast, and a country code of 0086 (4 characters) passes
		// while 00861 (5) is rejected. The phone number is only checked for being empty.
		if (TextUtils.isEmpty(phoneNum)) {
			NotificationUtils.showToast(this,
					getString(R.string.notif_phone_num_null));
		} else if (TextUtils.isEmpty(password)) {
			NotificationUtils.showToast(this,
					getString(R.string.notif_password_null));
		} else if (password.length() < 6) {

			NotificationUtils.showToast(this,
					getString(R.string.notif_password_too_short));
		} else if (TextUtils.isEmpty(countryCode)) {
			NotificationUtils.showToast(this,
					getString(R.string.notif_country_code_null));
		} else if (countryCode.length() > 4) {
			NotificationUtils.showToast(this,
					getString(R.string.notif_country_code_too_long));
		} else {
			startLoginQuery(new LoginQuery(phoneNum, password, countryCode));
		}
	}

	/**
	 * The login query listener sets these, and myEMCallBack uses them after the chat login.
	 */
	private LoginResponse mLastLoginResponse;
	private int userRole;
	private String easemobName;
	private String easemobPass;

	/**
	 * Stores the token, the typed phone number and country code, and the user info both on the
	 * application and in its config. A null response saves nothing.
	 */
	private void onLoginSuccess(LoginResponse response) {
		HelloWordApplication app = (HelloWordApplication) getApplication();
		if (response != null) {
			app.setToken(response.getToken());
			app.setPhoneNum(phoneNum);
			app.setCountryCode(countryCode);
			app.setLoginInfo(response.getUserInfo());
			app.getConfig().setToken(response.getToken());
			app.getConfig().setPhoneNum(phoneNum);
			app.getConfig().setCountryCode(countryCode);
			app.getConfig().setLoginInfo(response.getUserInfo());
		}
	}

	/**
	 * Created together with the activity, so it runs on the main looper. onError sends its toast
	 * through it whatever thread the chat library calls back on.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MOBCHAT_LOGIN_FAILD:
				// 显示对应的错误信息
				NotificationUtils.showToast(LoginActivity.this,
						getString(R.string.ease_login_failed));
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	private EMCallBack myEMCallBack = new EMCallBack() {

		@Override
		public void onSuccess() {
			// 登陆成功
			onLoginSuccess(mLastLoginResponse);
			// The session is saved only here, after both logins have succeeded, and the progress
			// dialog is closed here rather than when the HTTP query returned.
			dismissQueryDialog();
			// 按用户角色跳转：2 老师，3 家长，4 学生
			switch (userRole) {
			case Role.PARENT:
				jumpToActivity(ParentMainActivity.class);
				break;
			case Role.STUDENT:
				jumpToActivity(StudentMainActivity.class);
				break;
			case Role.TEACHER:
				jumpToActivity(TeacherMainActivity.class);
				break;
			}
			// Runs for every role, so a role that matches none of the three cases closes the
			// screen without opening another.
			finish();
		}

		@Override
		public void onError(int error, String msg) {
			dismissQueryDialog();
			Message msg1 = new Message();
			msg1.what = MSG_MOBCHAT_LOGIN_FAILD;
			myHandler.sendMessage(msg1);

		}

		@Override
		public void onProgress(int arg0, String msg) {

		}

	};

	private void startLoginQuery(LoginQuery query) {
		// Asks the base class to keep the progress dialog after the HTTP result, because the chat
		// login still has to run. Both myEMCallBack branches dismiss it.
		mKeepProgressDialogOnSuccess = true;
		if (lastLoginQueryTask != null) {
			lastLoginQueryTask.cancel(true);
		}
		lastLoginQueryTask = new QueryTask<LoginResponse>(
				new OnResultListener<LoginResponse>() {

					@Override
					public void onQueryResult(LoginResponse response) {
						// The response is kept so that onLoginSuccess can save it once the chat
						// login succeeds. The easemob name and password returned here are the
						// chat-server credentials.
						mLastLoginResponse = response;
						userRole = response.getUserInfo().getRole();
						easemobName = response.getUserInfo().getEasemobName();
						easemobPass = response.getUserInfo().getEasemobPass();
						EMChatManager.getInstance().login(easemobName,
								easemobPass, myEMCallBack);

					}
				}, this);
		showQueryDialog(lastLoginQueryTask);
		// The user cannot cancel the dialog while either login is running.
		if (networkProgressDialog != null)
			networkProgressDialog.setCancelable(false);
		lastLoginQueryTask.execute(query);
	}

}
