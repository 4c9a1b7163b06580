/*
 * Lets the user take a photo or pick one from the album, optionally crops it, and returns it to
 * the caller. The crop profile (big or small), whether to crop, and each aspect ratio and output
 * size come from intent extras with defaults. Camera capture and the big crops write to one file
 * Uri created in onCreate and kept across recreation, while the small album crop returns a bitmap.
 * onActivityResult turns each system reply into an "imageUri" or "data" extra and finishes with
 * result code 1; until then the result stays RESULT_CANCELED.
 */
package com.cytatec.helloword.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.cytatec.helloword.R;
import com.cytatec.helloword.util.ImageUtil;

import java.io.File;
import java.util.UUID;

public class GetPictureActivity extends BaseActivity implements View.OnClickListener {
	/** 输出日志用的标识 */
	private static final String TAG = "GetPictureActivity";

	/** 拍照的请求代码 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;
	/**
	 * The request codes tell apart the five system activities this screen starts, so
	 * onActivityResult knows which one replied.
	 */
	private static final int REQUEST_CODE_PICK_PICTURE = 2;
	private static final int REQUEST_CODE_CROP_PICTURE = 3;
	private static final int REQUEST_CODE_PICK_CROP_BIG_PICTURE = 4;
	private static final int REQUEST_CODE_PICK_CROP_SMALL_PICTURE = 5;

	/** 照片保存路径 */
	private static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory().getPath() + "/helloword/";

	// 以下是裁剪图片需要的参数
	public static final String BIG_ASPECT_X = "big_aspect_x";
	/**
	 * Extra keys a caller may set to override the big crop's aspect ratio; the defaults give 5:3.
	 */
	public static final String BIG_ASPECT_Y = "big_aspect_y";
	private static final int DEFAULT_BIG_ASPECT_X = 5;
	private static final int DEFAULT_BIG_ASPECT_Y = 3;

	/**
	 * Big crop output size in pixels; the defaults, 800x480, match the 5:3 default aspect.
	 */
	public static final String BIG_OUTPUT_X = "big_output_x";
	public static final String BIG_OUTPUT_Y = "big_output_y";
	private static final int DEFAULT_BIG_OUTPUT_X = 800;
	private static final int DEFAULT_BIG_OUTPUT_Y = 480;

	/**
	 * Small crop aspect keys; the default is 1:1.
	 */
	public static final String SMALL_ASPECT_X = "small_aspect_x";
	public static final String SMALL_ASPECT_Y = "small_aspect_y";
	private static final int DEFAULT_SMALL_ASPECT_X = 1;
	private static final int DEFAULT_SMALL_ASPECT_Y = 1;

	public static final String SMALL_OUTPUT_X = "small_output_x";
	public static final String SMALL_OUTPUT_Y = "small_output_y";
	/**
	 * Output defaults multiply the aspect by 150, so 1:1 gives 150x150.
	 */
	private static final int DEFAULT_SMALL_OUTPUT_X = DEFAULT_SMALL_ASPECT_X * 150;
	private static final int DEFAULT_SMALL_OUTPUT_Y = DEFAULT_SMALL_ASPECT_Y * 150;

	private int bigAspectX;
	private int bigAspectY;
	private int bigOutputX;
	private int bigOutputY;

	private int smallAspectX;
	private int smallAspectY;
	private int smallOutputX;
	private int smallOutputY;

	/**
	 * TYPE_BIG or TYPE_SMALL from the CROP_TYPE extra; any other value makes the crop paths start
	 * nothing.
	 */
	private int cropType;

	public static final String CROP_TYPE = "crop_type";

	public static final String IS_CROP = "is_crop";
	public static final int TYPE_BIG = 100;
	public static final int TYPE_SMALL = 200;

	/**
	 * When the IS_CROP extra is false, which is the default, camera and album results come back
	 * uncropped.
	 */
	private boolean isCrop;

	private Button btnTakePicture;
	private Button btnPickFromAlbum;
	private Button btnCancel;

	/**
	 * Target file for camera output and for both crops that write to a file.
	 */
	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_picture);
		findViews();
		setListeners();
		// Preset so that backing out or pressing cancel reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		// Missing extras fall back to the big crop profile with cropping off.
		cropType = getIntent().getIntExtra(CROP_TYPE, TYPE_BIG);
		isCrop = getIntent().getBooleanExtra(IS_CROP, false);
		bigAspectX = getIntent().getIntExtra(BIG_ASPECT_X, DEFAULT_BIG_ASPECT_X);
		smallAspectX = getIntent().getIntExtra(SMALL_ASPECT_X, DEFAULT_SMALL_ASPECT_X);
		bigAspectY = getIntent().getIntExtra(BIG_ASPECT_Y, DEFAULT_BIG_ASPECT_Y);
		smallAspectY = getIntent().getIntExtra(SMALL_ASPECT_Y, DEFAULT_SMALL_ASPECT_Y);
		bigOutputX = getIntent().getIntExtra(BIG_OUTPUT_X, DEFAULT_BIG_OUTPUT_X);
		smallOutputX = getIntent().getIntExtra(SMALL_OUTPUT_X, DEFAULT_SMALL_OUTPUT_X);
		bigOutputY = getIntent().getIntExtra(BIG_OUTPUT_Y, DEFAULT_BIG_OUTPUT_Y);
		smallOutputY = getIntent().getIntExtra(SMALL_OUTPUT_Y, DEFAULT_SMALL_OUTPUT_Y);
		// There is one file Uri per instance, kept when the system recreates it. Camera capture,
		// the crop after capture and the big album crop all write to this same file.
		imageUri = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable("imageUri") : generateImageUri();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a camera or crop reply arriving after recreation still refers to the same
		// file.
		outState.putParcelable("imageUri", imageUri);
	}

	private void findViews() {
		btnTakePicture = (Button) findViewById(R.id.btn_take_picture);
		btnPickFromAlbum = (Button) findViewById(R.id.btn_from_album);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	private void setListeners() {
		btnTakePicture.setOnClickListener(this);
		btnPickFromAlbum.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_picture:
			getImageFromCamera();
			break;
		case R.id.btn_from_album:
			// With cropping on, album picks crop inside the picker itself; otherwise a plain pick
			// is used.
			if (isCrop) {
				switch (cropType) {
				case TYPE_BIG:
					pickAndCropBigPicture();
					break;
				case TYPE_SMALL:
					pickAndCropSmallPicture();
					break;
				default:
					break;
				}
			} else {
				getImageFromAlbum();
			}
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 从相册选择大图并裁剪
	 */
	private void pickAndCropBigPicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", bigAspectX);
		intent.putExtra("aspectY", bigAspectY);

		intent.putExtra("outputX", bigOutputX);
		intent.putExtra("outputY", bigOutputY);

		intent.putExtra("scale", true);
		// The output goes to imageUri instead of coming back in the reply, and onActivityResult
		// then returns that Uri.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, REQUEST_CODE_PICK_CROP_BIG_PICTURE);
	}

	/**
	 * 从相册选小图并裁剪
	 */
	private void pickAndCropSmallPicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", smallAspectX);
		intent.putExtra("aspectY", smallAspectY);
		intent.putExtra("outputX", smallOutputX);
		intent.putExtra("outputY", smallOutputY);
		intent.putExtra("scale", true);
		// The small crop comes back in the reply's "data" extra instead of a file, and
		// onActivityResult forwards it as a bitmap.
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CODE_PICK_CROP_SMALL_PICTURE);
	}

	/**
	 * 剪切照片
	 */
	private void cropImageUri(int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Crops the captured file in place: imageUri is both the input and EXTRA_OUTPUT.
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		// 取消人脸识别
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_PICTURE);
	}

	/**
	 * 生成图像URI
	 * 
	 * @return 生成的图像URI
	 */
	private Uri generateImageUri() {
		// A random UUID name under IMAGE_FILE_LOCATION, as <folder><uuid>.png; the folder is
		// created if it is missing.
		UUID uuid = UUID.randomUUID();
		File temp = new File(IMAGE_FILE_LOCATION);
		System.out.println(IMAGE_FILE_LOCATION);
		if (!temp.exists()) {
			temp.mkdirs();
		}
		System.out.println("dir exits:" + temp.exists());
		System.out.println("image file:" + IMAGE_FILE_LOCATION + uuid.toString() + ".png");
		return Uri.parse("file://" + IMAGE_FILE_LOCATION + uuid.toString() + ".png");
	}

	/**
	 * 启动摄像头
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// The photo is written to imageUri on external storage, so capture needs that storage
		// mounted; otherwise a toast is shown and nothing starts.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册选取照片
	 */
	private void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		// Any reply other than RESULT_OK is only logged, and the screen stays open with
		// RESULT_CANCELED.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAPTURE_CAMEIA:
				// 调用系统相机返回
				Log.d(TAG, "TAKE_PICTURE: data = " + data);
				// With cropping on, the captured file goes to the crop step and this call returns;
				// the final result is sent when the crop reply arrives.
				if (isCrop) {
					switch (cropType) {
					case TYPE_BIG:
						cropImageUri(bigAspectX, bigAspectY, bigOutputX, bigOutputY);
						break;
					case TYPE_SMALL:
						cropImageUri(smallAspectX, smallAspectY, smallOutputX, smallOutputY);
						break;
					default:
						break;
					}
					return;
				}
				System.out.println("Pic in uri. Uri: " + imageUri);
				// Uncropped camera and album images go through ImageUtil.compressImage before
				// their Uri is returned.
				ImageUtil.compressImage(getApplicationContext(), imageUri);
				intent.putExtra("imageUri", imageUri);
				break;
			case REQUEST_CODE_PICK_PICTURE:
				// 从相册返回
				Uri uri = data.getData();
				System.out.println("Pic in uri. Uri: " + uri);
				ImageUtil.compressImage(getApplicationContext(), uri);
				intent.putExtra("imageUri", uri);
				break;
			// Both crop replies share one branch, because the cropped image is already in
			// imageUri.
			case REQUEST_CODE_CROP_PICTURE:
				// 剪切相片返回
			case REQUEST_CODE_PICK_CROP_BIG_PICTURE:
				// 从相册返回剪切返回
				Log.d(TAG, "CROP_PICTURE: data = " + data);
				intent.putExtra("imageUri", imageUri);
				break;
			case REQUEST_CODE_PICK_CROP_SMALL_PICTURE:
				// 从相册返回小图剪切返回
				if (data != null) {
					// The bitmap from the picker's reply is forwarded under "data".
					Bitmap photo = data.getParcelableExtra("data");
					intent.putExtra("data", photo);
					break;
				} else {
					// Nothing came back: the screen stays open with RESULT_CANCELED.
					Log.e(TAG, "CHOOSE_SMALL_PICTURE: data = " + data);
					return;
				}
			// An unknown request code still finishes with code 1 and an empty intent.
			default:
				break;
			}
			// 返回
			setResult(1, intent);
			// Code 1 is RESULT_FIRST_USER, not RESULT_OK (-1); EditPersonalInfoActivity tests for
			// 1.
			finish();
		} else {
			Log.e(TAG, "requestCode = " + requestCode);
			Log.e(TAG, "resultCode = " + resultCode);
			Log.e(TAG, "data = " + data);
		}
	}
}
