/*
 * Checks that a setting.txt in the app's root directory, read when App.onCreate runs again,
 * overrides Server.SERVER, Server.productServer and Constant.minCharge. These are static fields
 * that live across tests, so the finally block puts back the values seen before the test.
 */
package com.base.util;

import static org.junit.Assert.assertEquals;

import com.base.app.App;
import com.base.app.DirType;
import com.base.http.config.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingFileInTheRootFolderPointsTheAppAtItsServer() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        String server = Server.SERVER;
        int minCharge = Constant.minCharge;
        try {
            // 首次进入时设置文件被重写；之后的启动读取它
            SharedPreferenceUtil.setFirstGuide(app);
            // With the first-run guide already marked done, onCreate treats this run as a later
            // launch and reads the file written here.
            FileWriter writer = new FileWriter(new File(App.dm.getDir(DirType.root.value()), "setting.txt"));
            // Each line is a KEY=value pair, and the keys match the static fields they set.
            writer.write("SERVER=http://127.0.0.1:9/\nminCharge=50\n");
            writer.close();
            app.onCreate();
            assertEquals("http://127.0.0.1:9/", Server.SERVER);
            assertEquals(Server.SERVER, Server.productServer);
            assertEquals(50, Constant.minCharge);
        } finally {
            Server.SERVER = server;
            Server.productServer = server;
            Constant.minCharge = minCharge;
        }
    }
}
