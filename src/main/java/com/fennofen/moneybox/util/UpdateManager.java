/*
 * Checks the server for a newer app version, then offers, downloads, verifies and installs the
 * APK, and caches server-supplied contact and registration settings. One lazily created instance
 * holds all state. checkAppUpdate stores the context and the message flag, then queues a request
 * from a background thread. The request's callback fills mUpdateEntity, opens the notice dialog
 * when the remote version is higher, and posts an UpdateManagerEvent. Accepting the notice starts
 * a download thread that reports progress, completion or failure to mHandler by message code;
 * completion leads to a signature check and then the install intent. Declining or cancelling calls
 * checkForceUpdate, which ends the process when the installed version is below minVersion.
 */
package com.fennofen.moneybox.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.base.app.App;
import com.base.app.DirType;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.NLog;
import com.base.util.NetworkHelper;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.UpdateEntity;
import com.fennofen.moneybox.event.UpdateManagerEvent;
import com.fennofen.moneybox.ui.activity.ActivityInstance;
import com.fennofen.moneybox.widget.CustomProgressDialog;
import com.fennofen.moneybox.widget.DownloadDialog;
import com.fennofen.moneybox.widget.UpdateNoticeDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * App升级管理 
 *
 */
public class UpdateManager {

	private final static String TAG = "UpdateManager";
	
	/** 下载中 */
	private static final int DOWN_UPDATE = 1;

	/** 下载完成 */
	private static final int DOWN_OVER = 2;
	
	/** 没有SD卡 */
	private static final int DOWN_NOSDCARD = 0;

	/** 下载失败 */
	private static final int DOWN_ERROR = 3;

	/** app下载地址 */
	private String apkUrl = "";
	
	/** 当前版本号 */
	private int curVersionCode;
	
	/** 存储路径 */
	private String savePath = "";
	
	/** app路径 */
	private String apkFilePath = "";
	
	/** 临时路径 */
	private String tmpFilePath = "";
	
	/** 新版本的大小 */
	private String apkFileSize;
	
	/** 下载的大小 */
	private String tmpFileSize;
	
	/** 进度 */
	private int progress;
	
	/** 下载线程 */
	private Thread downLoadThread;

	/** 是否取消下载 */
	private boolean interceptFlag;
	
	/** 是否显示提示信息 */
	private boolean isShowMessage;
	
	/** 平台标识 */
	private String device = "android";
	
	/** context **/
	private Context mContext;
	
	/** 更新进度条对话框 **/
	private DownloadDialog mDownloadDialog;
	
	/** 检查app 进度条对话框 **/
	private CustomProgressDialog mCustomProgressDialog;
	
	/** app 更新通知dialog **/
	private UpdateNoticeDialog mUpdateNoticeDialog;
	
	/** app 更新信息 **/
	private UpdateEntity mUpdateEntity;
	
	/**
	 * The holder class is loaded on the first getUpdateManager call, so the instance is created
	 * lazily and JVM class initialisation makes that creation thread-safe.
	 */
	private static class SingleHolder {
		private final static UpdateManager _instance = new UpdateManager();
	}
	
	/**
	 * Field initialisers run first, so mHandler binds to the Looper of the thread that first asks
	 * for the instance. App.mContext must already be non-null at that point.
	 */
	private UpdateManager() {
		getCurrentVersion();
		interceptFlag = false;
	}
	
	/**
	 * 获取APK升级SingleInstance.
	 * 
	 * @return 返回UpdateManager对象.
	 */
	public static UpdateManager getUpdateManager() {
		return SingleHolder._instance;
	}
	
	/**
	 * 主要功能:检测App是否有更新
	 * @param context 上下文
	 * @param isShowMsg 是否弹出进度条和提示信息
	 */
	public void checkAppUpdate(Context context, final boolean isShowMsg) {
		// These fields are shared with the callbacks and the handler, so a later call replaces
		// them for any request still pending.
		isShowMessage = isShowMsg;
		mContext = context;
		
		// 无网或者网络连接失败
		if (!NetworkHelper.sharedHelper().isNetworkConnected()) {
			// When offline and isShowMsg is false, this returns silently and leaves the previously
			// cached mUpdateEntity in place.
			if (isShowMsg) {
				showTip(mContext.getString(R.string.tip_net_unavailable));
			}
			return;
		}
		// 打开app更新进度条
		if (isShowMsg) {
			startProgressDialog();
		}
		
		// The thread only enqueues the request; the result arrives later through
		// appUpdateCallback.
		new PriorityThreadFactory("updateThread", android.os.Process.THREAD_PRIORITY_BACKGROUND).newThread(new Runnable() {

			@Override
			public void run() {
				try {
					VolleyCallback appUpdateCallback = new VolleyCallback() {
						@Override
						public void onResponse(JSONObject response) {
							// The checking dialog closes on any response. A null response clears
							// the cached info, so every getter falls back to its default, and it
							// is reported as the latest version.
							stopProgressDialog();
							if (response == null) {
								mUpdateEntity = null;
								if (isShowMsg) {
									showTip(mContext.getString(R.string.tip_have_the_latest_version));
								}
								return;
							}
							mUpdateEntity = new UpdateEntity();
							JSONObject updataJson = response.getJSONObject("result");
							// 判断是否是android平台
							if (device.equals(updataJson.getString("platForm"))) {
								mUpdateEntity.appversion = updataJson.getString("platForm");
								if (!StringUtil.isEmpty(updataJson.getString("minVersion"))) {
									// Dots are stripped, so "1.2.3" becomes 123 and is compared as
									// an integer with versionCode. A non-numeric result leaves the
									// field unset.
									String minVersion = updataJson.getString("minVersion").replace(".", "");
									if (StringUtil.isNumeric(minVersion)) {
										mUpdateEntity.minVersion = Integer.parseInt(minVersion);
									}
								}
								if (!StringUtil.isEmpty(updataJson.getString("currentVersion"))) {
									String currentVersion = updataJson.getString("currentVersion").replace(".", "");
									if (StringUtil.isNumeric(currentVersion)) {
										mUpdateEntity.currentVersion = Integer.parseInt(currentVersion);
									}
								}
								
								mUpdateEntity.appURL = updataJson.getString("appUrl");
								mUpdateEntity.serviceMN = updataJson.getString("serviceMN");
								mUpdateEntity.isOpenReg = updataJson.getString("isOpenReg");
								mUpdateEntity.regHints = updataJson.getString("regHints");
								mUpdateEntity.updateHints = updataJson.getString("updateHints");
								mUpdateEntity.serviceMail = updataJson.getString("serviceMail");
								mUpdateEntity.wechatNumber = updataJson.getString("wechatNumber");
							}

							// Example: remote 123, installed versionCode 120 and a non-empty
							// appUrl open the notice. An installed 123, or an empty URL, shows the
							// latest-version tip instead when messages are on.
							if (isValidUpdate(mUpdateEntity.currentVersion, curVersionCode, mUpdateEntity.appURL)) {
								// 设置app url
								apkUrl = mUpdateEntity.appURL;
								// 打开对话框
								startNoticeDialog();
							} else if (isShowMsg) {
								showTip(mContext.getString(R.string.tip_have_the_latest_version));
							}

							// This is posted after every non-null response, whether or not an
							// update exists, so subscribers can read the refreshed getters.
							UpdateManagerEvent event = new UpdateManagerEvent();
							EventBus.getDefault().post(event);
						}

						@Override
						public void onError(int statusCode, String errorString) {
							// The status code becomes the message's what value. mHandler treats
							// 4097, 4098 and 4101 as failed checks.
							mHandler.sendEmptyMessage(statusCode);
						}
					};
					
					VolleyHelper.getDefault().addRequestQueue(Server.getUpdateVersionURL(), appUpdateCallback);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	/**
	 * 判断是否有版本更新
	 * @return
	 */
	public boolean hasUpdate() {
		// Uses only the last cached response, so it returns false until a check has produced one.
		return mUpdateEntity == null ? false
				: isValidUpdate(mUpdateEntity.currentVersion, curVersionCode, mUpdateEntity.appURL);
	}
	
	/**
	 * 升级判断.
	 * 
	 * @param newVersion 新版本
	 * @param oldVersion 旧版本
	 * @param downLoadUrl 下载URL
	 * @return true表示有新的版本.
	 */
	private boolean isValidUpdate(int newVersion, int oldVersion, String downLoadUrl) {
		// Equal versions count as no update.
		return (newVersion > oldVersion && !StringUtil.isEmpty(downLoadUrl)) ? true : false;
	}
	
	/**
	 * 获取app更新信息 
	 * @return UpdateEntity
	 */
	public UpdateEntity getUpdateInfo() {
		return mUpdateEntity;
	}
	
	/**
	 * 检查是否强制升级
	 */
	private void checkForceUpdate() {
		// Runs when the notice is declined or on any key in the download dialog. If minVersion
		// exceeds the installed versionCode, it closes every tracked activity and kills the
		// process, so the app cannot stay open below that version.
		if (mUpdateEntity != null && mUpdateEntity.minVersion > curVersionCode) {
			ActivityInstance.getInstance().exitAll();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
	}
	
	/**
	 * 开启公告Dialog.
	 * 
	 */
	private void startNoticeDialog() {
		/** 创建升级提示dialog */
		mUpdateNoticeDialog = UpdateNoticeDialog.createDialog(mContext);
		mUpdateNoticeDialog.setKeyClickListener(new UpdateNoticeDialog.OnKeyClickListener() {
			@Override
			public void onKeyClickListener(int key) {
				// Any key closes the notice first. Key 0 clears a cancel flag left by an earlier
				// download and starts a new one; other keys go to the forced-update check.
				stopNoticeDialog();
				// key == 0 进入更新进度界面
				if (key == 0) {
					interceptFlag = false;
					showDownloadDialog();
					downloadApk();
				} else {
					checkForceUpdate();
				}
			}
		});
		// Relies on mUpdateEntity, which the response callback fills just before opening this
		// dialog.
		mUpdateNoticeDialog.setDesTxt(mUpdateEntity.updateHints);
		mUpdateNoticeDialog.show();
	}
	
	/**
	 * 停止更新公告dialog
	 */
	private void stopNoticeDialog() {
		if (mUpdateNoticeDialog != null) {
			mUpdateNoticeDialog.dismiss();
			mUpdateNoticeDialog = null;
		}
	}
	
	/**
	 * 开启进度条.
	 * 
	 */
	private void startProgressDialog() {
		// The dialog object is reused until stopProgressDialog sets it to null. The empty listener
		// gives the cancel key no action.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = new CustomProgressDialog(mContext);
		}
		mCustomProgressDialog.setMessage(mContext.getString(R.string.tip_check_new_version));
		mCustomProgressDialog.setKeyCancelListener(new CustomProgressDialog.OnKeyCancelListener() {
			@Override
			public void onKeyCancelListener() {
			}
		});
		mCustomProgressDialog.show();
	}
	
	/**
	 * 停止进度条.
	 * 
	 */
	private void stopProgressDialog() {
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
	}
	
	/**
	 * 显示下载dialog.
	 * 
	 */
	private void showDownloadDialog() {
		mDownloadDialog = DownloadDialog.createDialog(mContext);
		mDownloadDialog.setKeyClickListener(new UpdateNoticeDialog.OnKeyClickListener() {

			@Override
			public void onKeyClickListener(int key) {
				// Key 1 sets interceptFlag, which the download loop reads after each write, and
				// closes the dialog. Every key then runs the forced-update check.
				if (key == 1) {
					interceptFlag = true;
					stopDownloadDialog();
				}
				checkForceUpdate();
			}
		});
		mDownloadDialog.show();
	}
	
	/**
	 * 停止下载dialog.
	 * 
	 */
	private void stopDownloadDialog() {
		if (mDownloadDialog != null) {
			mDownloadDialog.dismiss();
			mDownloadDialog = null;
		}
	}
	
	/**
	 * 获取当前版本号
	 */
	private void getCurrentVersion() {
		try {
			PackageInfo info = App.mContext.getPackageManager().getPackageInfo(App.mContext.getPackageName(), 0);
			// If the lookup fails, curVersionCode keeps its default of 0, so any positive remote
			// version counts as newer.
			curVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * 下载app
	 */
	private void downloadApk() {
		// The download runs off the calling thread and reports back only through mHandler
		// messages.
		downLoadThread = new Thread(downloadApkRunnable);
		downLoadThread.start();
	}
	
	/**
	 * 安装app
	 */
	private void installApk() {
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists()) {
			return;
		}
		// A file missing from disk is not installed. A file that fails the signature check is
		// deleted, and nothing is installed.
		if (!isSignedAsInstalledApp(apkfile)) {
			if (!apkfile.delete()) {
				NLog.i(TAG, "delete fail");
			}
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
		"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
	
	/**
	 * 校验apk的包名和签名是否与当前app一致
	 */
	private boolean isSignedAsInstalledApp(File apkfile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An archive with no readable signatures is rejected before any comparison.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// The package name must match, and Arrays.equals requires the whole signature array,
			// in the same order, to equal the installed app's.
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showTip(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 更新app的handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 检查更新请求出错时的错误码
			switch (msg.what) {
			// These three request error codes get identical handling. Every code also goes on to
			// the download switch below.
			case 4097:
				stopProgressDialog();
				if (isShowMessage) {
					showTip(mContext.getString(R.string.tip_have_the_latest_version));
				}
				break;

			case 4098:
				stopProgressDialog();
				if (isShowMessage) {
					showTip(mContext.getString(R.string.tip_have_the_latest_version));
				}
				break;

			case 4101:
				stopProgressDialog();
				if (isShowMessage) {
					showTip(mContext.getString(R.string.tip_have_the_latest_version));
				}
				break;

			default:

				break;
			}

			// Download codes act only while the download dialog exists, so progress or completion
			// messages that arrive after a cancel are dropped.
			if (mDownloadDialog != null) {
				switch (msg.what) {
				case DOWN_UPDATE:
					mDownloadDialog.setProgress(progress);
					// Shows text such as "1.50MB/3.00MB".
					mDownloadDialog.setText(tmpFileSize + "/" + apkFileSize);
					break;
				case DOWN_OVER:
					stopDownloadDialog();
					installApk();
					break;
				case DOWN_NOSDCARD:
					stopDownloadDialog();
					showTip(mContext.getString(R.string.tip_unable_download_pls_check_sdcard));
					break;
				case DOWN_ERROR:
					stopDownloadDialog();
					showTip(mContext.getString(R.string.tip_net_unavailable));
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 下载apk.
	 */
	private Runnable downloadApkRunnable = new Runnable() {
		
		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// Both file names embed the remote version. For example, 123 gives names ending in
				// _123.apk and _123.tmp in the app directory.
				String apkName = "/XiaoniuApp_" + mUpdateEntity.currentVersion + ".apk";
				String tmpApk = "/XiaoniuApp_" + mUpdateEntity.currentVersion + ".tmp";
				String storageState = Environment.getExternalStorageState();
				// The paths are set only when external storage is mounted. Otherwise an empty
				// apkFilePath leads to DOWN_NOSDCARD.
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					savePath = App.dm.getDirPath(DirType.app.value());
					File file = new File(savePath);
					if (!file.exists()) {
						if (!file.mkdirs()) {
							NLog.i(TAG, "mkdirs fail");
						}
					}
					apkFilePath = savePath + apkName;
					tmpFilePath = savePath + tmpApk;
				}
				// 没有SD卡
				if (StringUtil.isEmpty(apkFilePath)) {
					mHandler.sendEmptyMessage(DOWN_NOSDCARD);
					return;
				}
				File file = new File(apkFilePath);
				// 下载用的临时文件
				File tmpFile = new File(tmpFilePath);
				// Bytes go to the .tmp file first. Only a finished read renames it to the .apk
				// path that installApk opens.
				fos = new FileOutputStream(tmpFile);
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();
				DecimalFormat df = new DecimalFormat("0.00");
				// Example: a content length of 3,145,728 bytes gives "3.00MB".
				apkFileSize = df.format((float) length / 1024 / 1024) + "MB";
				int count = 0;
				byte[] buf = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					tmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
					// 更新进度
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// When read returns -1 at end of stream, the loop ends. DOWN_OVER is sent only
					// if the rename succeeds; otherwise no message follows.
					if (numread <= 0) {
						// 下载完成通知安装
						if (tmpFile.renameTo(file)) {
							mHandler.sendEmptyMessage(DOWN_OVER);
						}
						break;
					}
					fos.write(buf, 0, numread);
					// 点击取消就停止下载.
				} while (!interceptFlag);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Malformed URLs and I/O failures both lead to the network-unavailable tip through
				// DOWN_ERROR.
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} finally {
				try {
					fos.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 获取服务电话
	 * @return
	 */
	public String getServiceMN() {
		// Like the other getters below, this returns an empty or false default when no response is
		// cached.
		return mUpdateEntity == null ? "" : mUpdateEntity.serviceMN;
	}

	/**
	 * 判断是否开启注册
	 * @return
	 */
	public boolean isOpenReg() {
		// Only the exact string "1" enables registration; a null or any other value gives false.
		return mUpdateEntity == null ? false : "1".equals(mUpdateEntity.isOpenReg) ? true : false;
	}

	/**
	 * 获取开通提示
	 * @return
	 */
	public String getRegHints() {
		return mUpdateEntity == null ? "" : mUpdateEntity.regHints;
	}

	/**
	 * 获取服务邮箱
	 * @return
	 */
	public String getServiceEmail() {
		return mUpdateEntity == null ? "" : mUpdateEntity.serviceMail;
	}

	/**
	 * 获取微信号
	 * @return
	 */
	public String getWechat() {
		return mUpdateEntity == null ? "" : mUpdateEntity.wechatNumber;
	}
}
