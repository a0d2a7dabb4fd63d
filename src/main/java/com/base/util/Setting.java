/*
 * Keeps setting.txt under a given directory in step with Server.SERVER and Constant.minCharge.
 * trace creates the directory and file, then either writes the current values with write or reads
 * them back with read. It then applies them through setTing, which overwrites those static fields.
 */
package com.base.util;

import android.text.TextUtils;

import com.base.app.App;
import com.base.http.config.Server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class Setting {

    private static final String TAG = "Setting";

    private static final String Set_FILENAME = "setting.txt";


    /**
     * Returns false, after logging, if the directory cannot be created or any step throws. An
     * empty path throws IllegalArgumentException instead.
     */
    public boolean trace(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path should not be null for offline and all mode");
        }

        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            boolean b = dir.mkdirs();
            if (!b) {
                return false;
            }
        }

        StringBuffer sb = new StringBuffer(path);
        sb.append(File.separator).append(Set_FILENAME);
        String s = sb.toString();

        File file = new File(s);

        try {
            if (!file.exists()) {
                file.createNewFile();
                write(file);
                return true;
            }

            // 首次进入时重写设置文件
            if (SharedPreferenceUtil.isFirstGuide(App.mContext)) {
                write(file);
                return true;
            }
            String str = read(file);
            if (StringUtil.isEmpty(str)) {
                // An empty file is refilled with current values without calling setTing.
                write(file);
            } else {
                setTing(str);
            }
            return true;

        } catch (Exception e) {
            NLog.e(TAG, e);
        }
        return false;
    }

    public String read(File file) throws Exception {
        InputStream inputStream = new FileInputStream(file);
        InputStreamReader inputReader = new InputStreamReader(inputStream);
        BufferedReader bufferReader = new BufferedReader(inputReader);
        StringBuffer strBuffer = new StringBuffer();
        String line = "";
        // Each line gets a trailing '&', so "SERVER=x" and "minCharge=100" become
        // "SERVER=x&minCharge=100&" for StringUtil.stringToMap.
        while ((line = bufferReader.readLine()) != null) {
            strBuffer.append(line + "&");
        }
        if (bufferReader != null) {
            bufferReader.close();
        }
        return strBuffer.toString();
    }

    public void write(File file) throws Exception {
        FileWriter writer = new FileWriter(file, false);
        // Truncates the file and writes the two key=value lines that setTing looks up.
        writer.write("SERVER="+ Server.SERVER+"\n");
        writer.write("minCharge="+ Constant.minCharge);
        writer.close();
        if (writer != null) {
            writer.close();
        }
    }

    public void setTing(String str) {
        Map<String, String> setMap = StringUtil.stringToMap(str);
        // A key that is missing or empty leaves its field unchanged. A SERVER value updates both
        // Server.SERVER and Server.productServer, and minCharge is applied only when
        // StringUtil.isNumeric accepts it.
        if (!StringUtil.isEmpty(setMap.get("SERVER"))) {
            Server.SERVER = setMap.get("SERVER");
            Server.productServer = Server.SERVER;
        }

        if (!StringUtil.isEmpty(setMap.get("minCharge"))) {
            String minCharge = setMap.get("minCharge");
            if (StringUtil.isNumeric(minCharge)) {
                Constant.minCharge = Integer.parseInt(minCharge);
            }
        }
    }
}
