/*
 * Loads the image at the "path" extra downsampled, cuts its centered square and scales it to SIZE.
 * The screen shows that bitmap, and OK writes it as PNG to a fixed file in the app's image
 * directory before returning the path. Cancel, or an unreadable image, finishes without a result,
 * which the caller sees as RESULT_CANCELED.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.base.app.App;
import com.base.app.DirType;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：显示所选图片中间的正方形，确定后保存到图片目录，
 * 以 "crop_image" 返回文件路径；图片读不出时直接取消返回
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

	/** 裁剪后的边长（像素） */
	private static final int SIZE = 300;
	private Bitmap clip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		clip = clipSquare(getIntent().getStringExtra("path"));
		// This is null when the extra is missing or the file cannot be decoded.
		if (clip == null) {
			showToast("无法读取图片");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.iv_clip)).setImageBitmap(clip);
		findViewById(R.id.btn_clip_cancel).setOnClickListener(this);
		findViewById(R.id.btn_clip_ok).setOnClickListener(this);
	}

	/**
	 * 缩小采样读入，取中间的正方形并缩放成 SIZE x SIZE
	 */
	private static Bitmap clipSquare(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// For a 3000x4000 image, 3000/300 = 10; the decoder rounds this down to a power of two
		// (8), giving 375x500. Images smaller than SIZE give 0 here, so the max keeps the value at
		// 1.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / SIZE);
		opts.inJustDecodeBounds = false;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		// For 375x500, side = 375 and the y offset is (500-375)/2 = 62, so rows 62 to 436 form the
		// square that is then filtered down to 300x300.
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clip_ok:
			// The fixed name means each confirmed crop overwrites the previous one.
			File file = new File(App.dm.getDir(DirType.image.value()), "crop_image.png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality argument has no effect.
				clip.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				// On a write error the screen stays open, so the user can retry or cancel.
				showToast("图片保存失败");
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("crop_image", file.getAbsolutePath()));
			finish();
			break;
		case R.id.btn_clip_cancel:
			finish();
			break;
		}
	}
}
