/*
 * Scans QR codes from the camera preview. Once the surface exists the camera starts and asks for a
 * single frame. That frame is decoded on a background thread and the text is checked on the UI
 * thread. An invite link posts a ScancodeEvent with the referrer and userId and closes the screen;
 * anything else re-arms a one-shot callback for the next frame. Destroying the surface releases
 * the camera and sets the field to null, which stops the loop.
 */
package com.fennofen.moneybox.ui.activity;

import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.ScancodeEvent;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.greenrobot.event.EventBus;

/**
 * 扫描邀请二维码：逐帧识别相机预览，读到本应用的邀请链接（shareMyQRCode()+"&referrer=手机号"）后
 * 发出 ScancodeEvent 并关闭
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() returns null when there is no back-facing camera. The following call
			// then throws, and the catch shows a toast and closes.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers one frame only; onDecoded re-arms it, so at most one
			// decode is in flight at a time.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			showToast("无法打开相机");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing the field lets onDecoded see that the camera is gone and not re-arm a
			// released camera.
			camera = null;
		}
	}

	/**
	 * 每次只取一帧，在后台识别，识别完再要下一帧
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// The preview size is read before the task starts, so the background thread never touches
		// the camera.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The source covers the whole frame with no crop. The final false means the image
				// is not mirrored.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
						0, 0, size.width, size.height, false);
				try {
					return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
				} catch (ReaderException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String text) {
				onDecoded(text);
			}
		}.execute();
	}

	private void onDecoded(String text) {
		// Only text starting with the server's invite prefix is parsed; the referrer and userId
		// are then read as query parameters of that URI.
		if (text != null && text.startsWith(Server.shareMyQRCode())) {
			Uri uri = Uri.parse(text);
			String phoneNumber = uri.getQueryParameter("referrer");
			// A link with an empty or missing referrer falls through and is treated like an
			// unrelated code.
			if (!StringUtil.isEmpty(phoneNumber)) {
				EventBus.getDefault().post(new ScancodeEvent(phoneNumber, uri.getQueryParameter("userId")));
				finish();
				return;
			}
		}
		// Null means nothing was found, so scanning continues silently. Decoded text that is not
		// an invite gets a toast first.
		if (text != null) {
			showToast("不是有效的邀请二维码");
		}
		// The camera is null once the surface is destroyed, so a task finishing after teardown
		// stops here.
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}
}
