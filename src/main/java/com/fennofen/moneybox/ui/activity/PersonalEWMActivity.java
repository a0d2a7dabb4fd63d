/*
 * Shows the user's QR code along with name, login name, avatar and level icon, and lets the user
 * save the code image to the device or share a referral link through WeiXin. Both loading and
 * saving run DownLoadThread on a background thread: type 1 decodes the stream into the shared
 * bitmap field for display, and type 2 writes the stream to user_ewm.png and asks the system to
 * index it. Worker threads don't touch views; they send what-codes to handler, which runs on the
 * main thread and updates the UI. dTag and sTag block repeated taps while an action is running,
 * and onDestroy interrupts the most recently started thread.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.JsObject;
import com.fennofen.moneybox.util.WeiXin;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PersonalEWMActivity extends TitleBaseActivity implements
		View.OnClickListener {
	private TextView downloadTV;
	private LinearLayout downLoadLL, shareLL;
	/**
	 * Written by the worker thread in the type-1 load and read on the main thread in handler case
	 * 2; the save path also reads it for the gallery insert.
	 */
	private Bitmap bitmap = null;
	private AsyncImageView userPictureAIV,friendsLevelAIV;
	private TextView userNameTv, userPhoneTv;
	private ImageView imageView;
	private String user_img;
	/**
	 * sTag guards the share button and dTag guards the save button; each is set on tap and cleared
	 * when that action finishes or fails.
	 */
	private boolean sTag, dTag;

	/**
	 * The handler is created together with the activity on the main thread, so handleMessage runs
	 * there. Case 2 shows the decoded bitmap, case 3 ends a save, case 6 reports a failed
	 * download.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				imageView.setImageBitmap(bitmap);
				break;
			case 3:
				downLoadLL.setEnabled(true);
				downloadTV.setText("保存到手机");
				Toast.makeText(PersonalEWMActivity.this, "下载完成！", 500).show();
				break;
			case 6:
				// The button is restored only if a save was in progress; a failed preview load
				// leaves the label as it was and just shows the toast.
				if ("正在下载...".equals(downloadTV.getText().toString())) {
					downloadTV.setText("保存到手机");//无网络连接时下载状态恢复
					downLoadLL.setEnabled(true);
				}
				showToast("请检查网络");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onContentCreate(Bundle arg0, View contentView) {
		initViews();
		initTitle();
		// The QR image URL comes from the cached account info; an empty string skips both the
		// preview load and the save.
		user_img = AccountManager.getAccountManager().userInfo.qrCode;
		if (!"".equals(user_img)) {
			// 运行网络请求，必须在子线程中进行，否则出现异常
			downloadThread = new Thread(new DownLoadThread(user_img, 1));
			downloadThread.start();
		}
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_personalewm;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText("我的二维码");
		enableBack(true);
	}

	private void initViews() {
		downLoadLL = (LinearLayout) findViewById(R.id.download);
		shareLL = (LinearLayout) findViewById(R.id.share);
		downLoadLL.setOnClickListener(this);
		shareLL.setOnClickListener(this);
		downloadTV = (TextView) findViewById(R.id.tv_download);
		userPictureAIV = (AsyncImageView) findViewById(R.id.aiv_user_picture);
		friendsLevelAIV = (AsyncImageView) findViewById(R.id.aiv_friendsLevel);
		userNameTv = (TextView) findViewById(R.id.tv_user_name);
		userPhoneTv = (TextView) findViewById(R.id.tv_user_phone_number);
		imageView = (ImageView) findViewById(R.id.imageview);
		userNameTv.setText(AccountManager.getAccountManager().userInfo.name);
		userPhoneTv
				.setText(AccountManager.getAccountManager().userInfo.loginName);
		if (AccountManager.getAccountManager().userDataInfo !=null) {
			userPictureAIV.displayImage(AccountManager
					.getAccountManager().userDataInfo.headPortrait);
			friendsLevelAIV.displayImage(AccountManager
					.getAccountManager().userDataInfo.cfpLevelIcon);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下载二维码到手机
		case R.id.download:
			if (!dTag) {
				dTag = true;
				if (!"".equals(user_img)) {
					downloadTV.setText("正在下载...");
					downLoadLL.setEnabled(false);
					// Type 2 saves to storage; the button stays disabled with the in-progress
					// label until handler case 3 or 6 restores it.
					downloadThread = new Thread(new DownLoadThread(user_img, 2));
					downloadThread.start();
				}
				MobclickAgent.onEvent(this, "qr_code_save");
			}
			break;
		// 分享二维码
		case R.id.share:
			if (!sTag) {
				sTag = true;
				if (!"".equals(user_img)) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("type", "0");
					// The shared link carries the user's loginName as the referrer parameter.
					data.put("link", Server.shareMyQRCode() + "&referrer="
							+ AccountManager.getAccountManager().userInfo.loginName);
					data.put("title", getString(R.string.app_name));
					data.put("desc",
							"用钱罐子理财，安全又方便！我是您的理财顾问"
									+ AccountManager.getAccountManager().userInfo.name
									+ ",注册时请填写我的手机号："
									+ AccountManager.getAccountManager().userInfo.loginName
									+ "!");
					JsObject.getJsObject().setCallBack(null, null);
					WeiXin wx = new WeiXin(this, data);
					wx.share(v);
					// sTag is cleared as soon as share returns, and the break skips disabling the
					// button; that disabling line runs only when user_img is empty.
					sTag = false;
					MobclickAgent.onEvent(this, "qr_code_share");
					break;
				}
				shareLL.setEnabled(false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 下载二维码的方法
	 * 
	 * @param inSream
	 * @param file
	 * @throws Exception
	 */
	public void DownLoadFile(InputStream inSream,File file) throws Exception {
		// A file left from an earlier save is deleted so the new copy replaces it.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream outStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		while ((len = inSream.read(buffer)) != -1) {
			if (Thread.interrupted()) {
				try {
					throw new InterruptedException();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			outStream.write(buffer, 0, len);
		}
		// Posts case 3 so the main thread re-enables the save button and shows the done toast.
		handler.sendEmptyMessage(3);
		outStream.close();
		inSream.close();
	}

	private Thread downloadThread;

	private String setSavePath(){
		String savePath="";
		// With external storage mounted the file goes to DCIM/CAMERA; mkdir creates only that last
		// folder. Otherwise the app's external cache dir is used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator+ "CAMERA";
			File f = new File(savePath);
	         if (!f.exists()) {
	        	 f.mkdir();
	         }
		}else {
			savePath = getExternalCacheDir().getPath().toString();
		}
		return savePath;
	}

	/**
	 * Runnable that fetches one URL; type 1 decodes it for display, and any other value saves it
	 * to a file.
	 */
	public class DownLoadThread implements Runnable {
		private String url;
		private int type;
		public DownLoadThread(String url,int type) {
			this.url = url;
			this.type = type;
		}
		@Override
		public void run() {
			try {
				URL myurl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
				// Only the connect step is bounded, to 5000 ms.
				conn.setConnectTimeout(5 * 1000);
				// Any status other than 200 throws, which the catch below turns into handler case
				// 6.
				if (conn.getResponseCode() == 200) {
					// 获取一个输入流
					InputStream inSream = conn.getInputStream();
					if (type == 1) {
						// 把流直接转换成bitmap
						bitmap = BitmapFactory.decodeStream(inSream);
						handler.sendEmptyMessage(2);
					}else {
						String path = setSavePath();
						DownLoadFile(inSream, new File(path + File.separator+ "user_ewm.png"));
						// 系统相册更新
						MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "user_ewm", "");
						// Before KitKat a media-mounted broadcast rescans all of external storage;
						// from KitKat on only the saved file's path is scanned.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				             sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
				         }else{
				             MediaScannerConnection.scanFile(PersonalEWMActivity.this, new String[]{path + File.separator+"user_ewm.png"},null, null);
				         }
						// Clearing dTag allows the next save tap.
						dTag = false;
					}
					
				} else {
					throw new RuntimeException("请求图片路径失败失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
				// Any failure, including the non-200 case, clears dTag so the save button can be
				// used again.
				dTag =false;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupts only a thread still running; the thread is stored in downloadThread, which
		// holds the last one started.
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.interrupt();
		}
	}

}
