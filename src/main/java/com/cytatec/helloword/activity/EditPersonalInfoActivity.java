/*
 * Lets the logged-in user change their username and portrait, starting from the application's
 * login info. onCreate fills the portrait, username and phone fields from that UserBean. Tapping
 * the portrait opens GetPictureActivity for a small cropped picture, and the returned image is
 * Base64-encoded and uploaded. Confirm sends an update only when the trimmed name differs from the
 * one read at startup; otherwise it just closes. Each successful reply is written into both the
 * application's login info and its config.
 */
package com.cytatec.helloword.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.ImageBean;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.http.AsyncImageLoader;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.UpdatePersonalInfoQuery;
import com.cytatec.helloword.http.query.UploadPortraitQuery;
import com.cytatec.helloword.response.GeneralResponse;
import com.cytatec.helloword.util.Base64Util;
import com.cytatec.helloword.util.ImageUtil;
import com.cytatec.helloword.util.NotificationUtils;

public class EditPersonalInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton confirmButton;

	private ImageView portraitView;
	private EditText usernameEdit;
	private EditText phoneNumEdit;

	/**
	 * Request code for GetPictureActivity; onActivityResult matches on it.
	 */
	public static final int REQUEST_CODE_GET_PICTURE = 1;

	/**
	 * Last picture taken from GetPictureActivity's result, kept so the upload callback can show it
	 * once the reply arrives.
	 */
	private Bitmap photo = null;

	/**
	 * Username at screen start; confirm compares the trimmed edit text against it.
	 */
	private String username;

	@Override
	public String getTag() {
		return "EditPersonalInfoActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		initBackButton();
		confirmButton = (ImageButton) findViewById(R.id.btn_confirm);
		portraitView = (ImageView) findViewById(R.id.image_portrait);
		usernameEdit = (EditText) findViewById(R.id.edit_username);
		phoneNumEdit = (EditText) findViewById(R.id.edit_phone_num);

		portraitView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		AsyncImageLoader imageLoader = AsyncImageLoader.getInstance();
		UserBean user = ((HelloWordApplication) getApplicationContext()).getLoginInfo();
		username = user.getUsername();
		if (user.getPortrait() != null) {
			// The portrait is set either by the callback or right away from the returned bitmap
			// when that is not null.
			Bitmap bitmap = imageLoader.loadDrawable(user.getPortrait().getScaleImageUrl(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					portraitView.setImageBitmap(imageDrawable);
				}
			}, this);
			if (bitmap != null) {
				portraitView.setImageBitmap(bitmap);
			}
		}
		usernameEdit.setText(user.getUsername());
		// Country code and number are joined by a hyphen, e.g. code 44 and number 1234 show as
		// 44-1234.
		phoneNumEdit.setText(user.getCountryCode() + "-" + user.getPhoneNum());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Trimming makes " Tom " equal to "Tom", so an unchanged name closes the screen
			// without a request.
			if (username.equals(usernameEdit.getText().toString().trim())) {
				finish();
			} else {
				startUpdatePersonalInfo(new UpdatePersonalInfoQuery(this, usernameEdit.getText().toString().trim()));
			}
			break;
		case R.id.image_portrait:
			Intent intent = new Intent();
			intent.setClass(this, GetPictureActivity.class);
			intent.putExtra(GetPictureActivity.IS_CROP, true);
			// The small crop profile comes back as an "imageUri" extra on the camera path or as a
			// bitmap under "data" on the album path.
			intent.putExtra(GetPictureActivity.CROP_TYPE, GetPictureActivity.TYPE_SMALL);
			startActivityForResult(intent, REQUEST_CODE_GET_PICTURE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_GET_PICTURE:
			// GetPictureActivity reports success with result code 1
			if (1 == resultCode) {
				Uri imageUri = (Uri) data.getExtras().get("imageUri");
				if (imageUri != null) {
					photo = ImageUtil.decodeUriAsBitmap(imageUri, getApplicationContext());
				} else {
					photo = (Bitmap) data.getExtras().get("data");
				}
				if (photo != null) {
					System.out.println("photo size:" + photo.getHeight());
					// The bitmap is sent as a Base64 string with a fixed file name.
					startUploadPortrait(new UploadPortraitQuery(this, Base64Util.bitmapToString(photo), "11.png"));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Most recent upload task; a new upload cancels it first, so a repeated pick supersedes the
	 * earlier request.
	 */
	private QueryTask<GeneralResponse<ImageBean>> lastUploadPortraitQueryTask = null;

	private void startUploadPortrait(UploadPortraitQuery query) {
		if (lastUploadPortraitQueryTask != null) {
			lastUploadPortraitQueryTask.cancel(true);
		}
		lastUploadPortraitQueryTask = new QueryTask<GeneralResponse<ImageBean>>(new OnResultListener<GeneralResponse<ImageBean>>() {
			@Override
			public void onQueryResult(GeneralResponse<ImageBean> response) {
				// Shows the local photo, stores the returned ImageBean as the portrait, and saves
				// the whole login info to config so the change persists.
				portraitView.setImageBitmap(photo);
				((HelloWordApplication) getApplicationContext()).getLoginInfo().setPortrait(response.getObject());
				((HelloWordApplication) getApplicationContext()).getConfig().setLoginInfo(((HelloWordApplication) getApplicationContext()).getLoginInfo());
				NotificationUtils.showToast(EditPersonalInfoActivity.this.getApplicationContext(), R.string.upload_success);
			}
		}, this);
		showQueryDialog(lastUploadPortraitQueryTask);
		lastUploadPortraitQueryTask.execute(query);
	}

	/**
	 * Same cancel-and-replace pattern as the upload task, for the name update.
	 */
	private QueryTask<GeneralResponse<UserBean>> lastUpdatePersonalInfoQueryTask = null;

	private void startUpdatePersonalInfo(UpdatePersonalInfoQuery query) {
		if (lastUpdatePersonalInfoQueryTask != null) {
			lastUpdatePersonalInfoQueryTask.cancel(true);
		}
		lastUpdatePersonalInfoQueryTask = new QueryTask<GeneralResponse<UserBean>>(new OnResultListener<GeneralResponse<UserBean>>() {
			// The returned UserBean replaces the login info in both the application and its
			// config, then the result description is toasted and the screen closes.
			@Override
			public void onQueryResult(GeneralResponse<UserBean> response) {
				((HelloWordApplication) getApplicationContext()).setLoginInfo(response.getObject());
				((HelloWordApplication) getApplicationContext()).getConfig().setLoginInfo(response.getObject());
				NotificationUtils.showToast(getApplicationContext(), response.getResultDesp());
				finish();
			}
		}, this);
		showQueryDialog(lastUpdatePersonalInfoQueryTask);
		lastUpdatePersonalInfoQueryTask.execute(query);
	}

}
