/*
 * Changes the signed-in user's password and then forces a fresh login. onClick runs validate, and
 * when it passes, startModifyPassQuery sends the trimmed original and new passwords. The confirm
 * field is only compared and is never sent. Whatever response arrives, its description is shown,
 * stored user data is cleared, and the login screen replaces every other open activity.
 */
package com.cytatec.helloword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.BaseQuery;
import com.cytatec.helloword.http.query.ModifyPassQuery;
import com.cytatec.helloword.response.ObjectResponse;
import com.cytatec.helloword.util.NotificationUtils;

public class ModifyPassAcitivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton confirmButton;
	private EditText originPassEdit;
	private EditText newPassEdit;
	private EditText confirmPassEdit;
	/**
	 * Kept so that a second tap cancels the running request before a new one starts.
	 */
	private QueryTask<ObjectResponse> lastModifyPassQueryTask = null;

	@Override
	public String getTag() {
		return "ModifyPassAcitivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pass);
		initBackButton();
		confirmButton = (ImageButton) findViewById(R.id.btn_confirm);
		originPassEdit = (EditText) findViewById(R.id.edit_origin_pass);
		newPassEdit = (EditText) findViewById(R.id.edit_new_pass);
		confirmPassEdit = (EditText) findViewById(R.id.edit_confirm_pass);

		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (validate()) {
			startModifyPassQuery(new ModifyPassQuery(this,
					originPassEdit.getText().toString().trim(), newPassEdit
							.getText().toString().trim()));
		}
	}

	private boolean validate() {
		// Fields are checked in order, with one toast for the first problem found. Comparison uses
		// trimmed text, so "abc " and "abc" match.
		boolean isValid = false;

		if (TextUtils.isEmpty(originPassEdit.getText().toString().trim())) {
			NotificationUtils.showToast(this, "原始密码不能为空");
		} else if (TextUtils.isEmpty(newPassEdit.getText().toString().trim())) {
			NotificationUtils.showToast(this, "新密码不能为空");
		} else if (TextUtils.isEmpty(confirmPassEdit.getText().toString()
				.trim())) {
			NotificationUtils.showToast(this, "确认密码不能为空");
		} else if (!newPassEdit
				.getText()
				.toString()
				.trim()
				.equals(confirmPassEdit.getText().toString().trim())) {
			NotificationUtils.showToast(this, "两次输入的密码不一致");
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void startModifyPassQuery(ModifyPassQuery query) {
		if (lastModifyPassQueryTask != null) {
			lastModifyPassQueryTask.cancel(true);
		}
		lastModifyPassQueryTask = new QueryTask<ObjectResponse>(
				new OnResultListener<ObjectResponse>() {

					@Override
					public void onQueryResult(ObjectResponse response) {
						NotificationUtils.showToast(
								ModifyPassAcitivity.this.getApplicationContext(),
								response.getResultDesp());
						// 清空所有信息重新登录
						((HelloWordApplication) getApplication()).clearData();
						// LoginActivity is started before closeAllActivityExcept, so the new login
						// screen is the one left open, since its class is the exception.
						Intent intent = new Intent();
						intent.setClass(
								ModifyPassAcitivity.this.getApplicationContext(),
								LoginActivity.class);
						startActivity(intent);
						((HelloWordApplication) getApplication())
								.closeAllActivityExcept(LoginActivity.class);

						((HelloWordApplication) getApplication()).getConfig()
								.clearUserData();
					}
				}, this);
		showQueryDialog(lastModifyPassQueryTask);
		lastModifyPassQueryTask.execute(query);
	}
}
