/*
 * Appends lines of the form "pid time message" to xnmat/<app>.log under external storage through
 * one process-wide instance that init creates. Log calls made before init, or after the file
 * failed to open, are dropped. Every write is flushed at once. Once more than 50 lines have been
 * written since the last open, each write checks the file size and, past 10240 bytes, deletes the
 * file and starts a new one.
 */
package com.xn.io;

import android.os.Environment;

import com.xn.util.Aut;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLog {
    private String _app;
    private int _pid;
    private volatile int _line;
    private FileWriter _out;
    private BufferedWriter bufferedWriter;
    private static volatile FileLog _fileLog = null;

    /**
     * Swallows every error so init never throws; if _open fails the writer stays null and _flush
     * ignores later messages.
     */
    private FileLog(final String app) {
        try {
            _app = app;
            _pid = android.os.Process.myPid();
            _open();
        } catch (Throwable err) {
        }
    }

    // Truncates the log file once it grows past its size limit.
    private void _checkFs() {
        // The count check spares a length lookup on most writes: the 51st write after an open and
        // each one after it check the size until a reset sets _line back to 0.
        if (_line > 50) {
            File path = Environment.getExternalStorageDirectory();
            File dst = new File(path.getAbsolutePath() + "/xnmat", _app + ".log");
            if (dst.length() > 10240) {
                _close(_out);
                dst.delete();
                _line = 0;
                _out = null;
                bufferedWriter = null;
                _open();
            }
        }
    }

    private void _flush(String log) {
        if (bufferedWriter != null) {
            // Locking the instance keeps lines from concurrent threads whole and keeps _checkFs
            // from swapping the writer in the middle of a write.
            synchronized (this) {
                try{
                    String nt = Aut.dt(System.currentTimeMillis());
                    bufferedWriter.write(String.format("%d %s %s", _pid, nt, log));
                    _line++;
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                    _checkFs();
                } catch (IOException e){
                    e.printStackTrace();
                    MLog.d("flg", "write log failed");
                }
            }
        }
    }

    static public void log(String log) {
        if (_fileLog != null) {
            _fileLog._flush(log);
        }
    }

    /**
     * Only the first call creates the instance; later calls with another app name are ignored.
     */
    static public void init(final String app) {
        synchronized (FileLog.class) {
            if (null == _fileLog) {
                _fileLog = new FileLog(app);
            }
        }
    }

    private void _open() {
        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path.getAbsolutePath() + "/xnmat");
        if (false == dir.exists()) {
            MLog.d("flg", "mkdirs {} begin", dir.getAbsolutePath());
            if (!dir.mkdirs()) {
                MLog.d("flg", "mkdirs {} failed", dir.getAbsolutePath());
                return;
            }
        }
        File dst = new File(dir.getAbsolutePath(), _app + ".log");
        _out = null;
        bufferedWriter = null;
        _line = 0;
        try {
            // Opens in append mode, so earlier content survives a restart until the size check
            // deletes the file.
            _out = new FileWriter(dst, true);
            bufferedWriter = new BufferedWriter(_out);
        } catch (IOException e) {
            e.printStackTrace();
            _close(_out);
            _out = null;
            bufferedWriter = null;
            MLog.d("flg", "open {} failed", dst.getAbsolutePath());
        }

    }

    private void _close(FileWriter out) {
        if (null != out) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
