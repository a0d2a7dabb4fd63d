/*
 * Lets the user pick a new profile picture from the gallery or the camera, crop it and preview it.
 * Request codes chain the steps: a picked or captured image's path goes to ClipImageActivity, and
 * its "crop_image" result is decoded and shown. Clicking tv_withdraw_right_munu returns that path
 * to the caller as the RESULT_OK extra "crop_image". Camera shots go to a fixed clip_temp.png in
 * App's image directory.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.base.app.App;
import com.base.app.DirType;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.AsyncImageView;

import java.io.File;
import java.io.FileNotFoundException;

public class UserPictuerActivity extends NetworkBaseActivity implements View.OnClickListener {

	private TextView tv_toast;
	/**
	 * Set only when a crop result arrives, so a return before any crop sends a null "crop_image"
	 * extra.
	 */
	private String pictuerPath;
	private AsyncImageView iv_user_icon;
	private final int START_ALBUM_REQUESTCODE = 1;
	private final int CAMERA_WITH_DATA = 2;
	/**
	 * Used as the request code for the crop activity, not as a result code.
	 */
	private final int CROP_RESULT_CODE = 3;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_user_pictuer;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View view) {
		super.onContentCreate(savedInstanceState, view);
		initTitle();
		initView(view);
	}

	private void initView(View view) {
		view.findViewById(R.id.albumBtn).setOnClickListener(this);
		view.findViewById(R.id.captureBtn).setOnClickListener(this);
		tv_toast = (TextView) view.findViewById(R.id.tv_toast);
		iv_user_icon = (AsyncImageView) view.findViewById(R.id.iv_user_icon);
		if (AccountManager.getAccountManager().userDataInfo != null) {
			iv_user_icon.displayImage(AccountManager.getAccountManager().userDataInfo.headPortrait);
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.shezhituxiang);
		enableBack(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.albumBtn:
			startAlbum();
			break;
		case R.id.captureBtn:
			startCapture();
			break;
		case R.id.tv_withdraw_right_munu:
			Intent data = new Intent();
			data.putExtra("crop_image", pictuerPath);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results from any step end here with nothing changed.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case START_ALBUM_REQUESTCODE:
			// The crop activity takes a filesystem path in its "path" extra, so the picked Uri is
			// first turned into a path.
			startCropImageActivity(getFilePath(data.getData()));
			break;

		case CAMERA_WITH_DATA:
			// This must match the file startCapture asked the camera to write; the camera result
			// Intent itself is not read.
			startCropImageActivity(App.dm.getDir(DirType.image.value()) + "/" + "clip_temp.png");
			break;

		case CROP_RESULT_CODE:
			pictuerPath = data.getStringExtra("crop_image");
			Bitmap photo = BitmapFactory.decodeFile(pictuerPath);
			tv_toast.setVisibility(View.GONE);
			iv_user_icon.setVisibility(View.VISIBLE);
			iv_user_icon.setImageBitmap(photo);
			break;
		}

	}

	private void startCropImageActivity(String path) {
		System.out.println("---------" + path);
		Intent intent = new Intent(this, ClipImageActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, CROP_RESULT_CODE);
	}

	private void startAlbum() {
		try {
			// 使用系统Action 调用系统相册
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, START_ALBUM_REQUESTCODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

			try {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, START_ALBUM_REQUESTCODE);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void startCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// File joins the child "/clip_temp.png" under the image directory, giving the same path
		// that onActivityResult hands to the crop step.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(App.dm.getDir(DirType.image.value()), "/" + "clip_temp.png")));
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	public String getFilePath(Uri mUri) {
		String mPath = null;
		try {
			// File Uris already carry a path; other Uris are looked up through the content
			// resolver, and a caught FileNotFoundException yields null.
			if (mUri.getScheme().equals("file")) {
				mPath = mUri.getPath();
			} else {
				mPath = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException e) {
		}
		return mPath;
	}

	private String getFilePathByUri(Uri uri) throws FileNotFoundException {
		// Asks only for the DATA column, so index 0 of the first row is the file path.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}
}
