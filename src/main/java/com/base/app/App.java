/*
 * Sets up app-wide services when the process starts: it stores the application context, starts
 * network monitoring and the shared Volley helper, then sets up directories, logging and crash
 * capture, the image loader and analytics. The order matters because initImageLoader reads dm,
 * which initNlog assigns. The managed directory tree is shared: the image loader's disk cache and
 * the crash log folder both live under it.
 */
package com.base.app;

import android.content.Context;
import android.provider.Settings;

import com.base.http.VolleyHelper;
import com.base.util.NLog;
import com.base.util.NetworkHelper;
import com.base.util.Setting;
import com.easemob.helpdesk.HxApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

public class App extends HxApplication {

    private static final String TAG = "MyApplication";

    public static Context mContext;
    
    public static String GC_ROOT_FOLDER = "XiaoNiu";

    public static DirectoryManager dm;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static so code without a Context can reach it; it stays null until onCreate runs.
        mContext = getApplicationContext();
        NetworkHelper.sharedHelper().registerNetworkSensor(getApplicationContext());
        // Any VolleyHelper.getDefault call made before this line returns null.
        VolleyHelper.init(this);

        initNlog();
        // Must follow initNlog, because dm is null until then and getDir would throw a
        // NullPointerException.
        initImageLoader();
        
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
        
        // Writes 0 to the system-wide show_password setting through the content resolver.
        Settings.System.putInt(getContentResolver(), "show_password", 0);
    }

    void initImageLoader() {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // Keeps one decoded size per image, so the 24 MB (25,165,824 byte) LRU memory cache is not
        // filled with copies.
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCache(new LRULimitedMemoryCache(24 * 1024 * 1024));
        config.diskCache(new UnlimitedDiscCache(dm.getDir(DirType.image.value())));
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO runs the most recently queued loads first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * 初始化日志类
     */
    private void initNlog() {
        dm = new DirectoryManager(new IDirectoryContext(this, GC_ROOT_FOLDER));
        // Must build the directories before the setting trace and crash path below look them up.
        dm.buildAndClean();
        // setting.txt in the root folder may point the app at another server (SERVER=...).
        new Setting().trace(dm.getDirPath(DirType.root.value()));
        NLog.setDebug(false, 4);
        ACContext.initInstance(this);
        // ACContext.initInstance on the line above must run first for this lookup to work.
        final String dirPath = ACContext.getDirectoryPath(DirType.crash);
        final ACUncaughtExceptionHandler unCaughtExceptionHandler = new ACUncaughtExceptionHandler(this.getApplicationContext(), dirPath);
        unCaughtExceptionHandler.registerForExceptionHandler();

    }

}
