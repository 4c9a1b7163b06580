/*
 * Shows a parent's portrait, name and phone number. With no parentId extra it shows the logged-in
 * user straight from the application. Otherwise startParentHomepageQuery fetches that parent and
 * stores it in user. In both cases an empty message to myHandler does the drawing, so user must be
 * set before that message is sent.
 */
package com.cytatec.helloword.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.http.AsyncImageLoader;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.BaseQuery;
import com.cytatec.helloword.http.query.ParentHomeQuery;
import com.cytatec.helloword.response.GeneralResponse;

public class ParentHomeActivity extends BaseActivity {
	private TextView parentNameView;
	private TextView parentPhoneNumView;
	private ImageView parentPortraitView;

	private int parentId;
	private UserBean user;

	@Override
	public String getTag() {
		return "ParentHomeActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_home);
		initBackButton();
		parentPortraitView = (ImageView) findViewById(R.id.image_parent_portrait);
		parentNameView = (TextView) findViewById(R.id.text_parent_name);
		parentPhoneNumView = (TextView) findViewById(R.id.text_parent_phone_num);
		// -1 is the default when the extra is missing, and it selects the logged-in user.
		parentId = getIntent().getIntExtra("parentId", -1);
		// 未传入 parentId 时显示当前登录用户
		if (parentId == -1) {
			user = ((HelloWordApplication) getApplication()).getLoginInfo();
			// Posting the message instead of drawing directly queues the work on the main looper
			// to run after onCreate returns. Both branches then share one drawing path.
			myHandler.obtainMessage().sendToTarget();
		} else {
			startParentHomepageQuery(new ParentHomeQuery(this, parentId));
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The portrait is optional. loadDrawable may return a bitmap at once, which is set
			// below, or deliver it later through the callback.
			if (user.getPortrait() != null) {
				AsyncImageLoader ail = AsyncImageLoader.getInstance();
				Bitmap image = ail.loadDrawable(user.getPortrait()
						.getScaleImageUrl(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						parentPortraitView.setImageBitmap(imageDrawable);
					}
				}, getApplicationContext());

				if (image != null) {
					parentPortraitView.setImageBitmap(image);
				}
			}

			parentNameView.setText(user.getUsername());
			// Joined with a dash, so country code 86 and number 1234567 show as 86-1234567.
			parentPhoneNumView.setText(user.getCountryCode() + "-"
					+ user.getPhoneNum());
		}
	};

	private QueryTask<GeneralResponse<UserBean>> lastParentHomepageQueryTask = null;

	private void startParentHomepageQuery(ParentHomeQuery query) {
		if (lastParentHomepageQueryTask != null) {
			lastParentHomepageQueryTask.cancel(true);
		}
		lastParentHomepageQueryTask = new QueryTask<GeneralResponse<UserBean>>(
				new OnResultListener<GeneralResponse<UserBean>>() {

					@Override
					public void onQueryResult(GeneralResponse<UserBean> response) {
						// user is replaced before the message is sent, so handleMessage reads the
						// fetched parent.
						user = response.getObject();
						myHandler.obtainMessage().sendToTarget();
					}
				}, this);
		showQueryDialog(lastParentHomepageQueryTask);
		lastParentHomepageQueryTask.execute(query);
	}
}
