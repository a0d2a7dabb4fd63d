/*
 * Serialises work across processes with an exclusive FileLock on "<flag>.lock" in the app's
 * private files directory, held by one instance created on first use through the holder class.
 * Lock tries up to 600 times with Aut.sl(1) between attempts and does not report whether it
 * succeeded; unlock releases the lock and closes its stream. tryLock returns false while this
 * instance already holds a valid lock, so a second Lock in the same process without unlock runs
 * through all 600 attempts.
 */
package com.xn.io;

import android.content.Context;

import com.xn.util.Aut;

import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class SingleHelper {
    private volatile FileLock lock =null;
    private volatile FileOutputStream fileOutput=null;

    public boolean tryLock(String flag, Context ctx) {

        if (lock != null && lock.isValid()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = ctx.openFileOutput(flag + ".lock", Context.MODE_PRIVATE);
            FileChannel channel = out.getChannel();
            // FileChannel.lock blocks until no other process holds the file's lock, so waiting
            // usually happens here rather than in Lock's retry loop.
            lock = channel.lock();
            // The stream is kept open because closing it would close the channel and release the
            // lock.
            fileOutput = out;
            if (lock != null) {
                FileLog.log("SingleHelper lock ok");
                MLog.i("SSI-LOG", "SingleHelper lock ok");
            }
            return lock!=null;
        } catch (Throwable err) {
            FileLog.log("SingleHelper failed:" + err.getMessage());
            MLog.w("SSI-LOG", "SingleHelper lock exceptions:" + err.getMessage());
            err.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return false;
    }
    static public void Lock(String key, Context ctx) {
        for (int i = 0; i < 600; ++i) {
            if (SingleHolder.INSTANCE.tryLock(key, ctx)) {
                break;
            }
            Aut.sl(1);
        }
    }

    public static void unlock() {
        if (SingleHolder.INSTANCE.lock != null) {
            try{
                SingleHolder.INSTANCE.lock.release();
                SingleHolder.INSTANCE.lock = null;
                SingleHolder.INSTANCE.fileOutput.close();
                SingleHolder.INSTANCE.fileOutput = null;
            } catch(Throwable err){
                FileLog.log("unlock failed:" + err.getMessage());
                err.printStackTrace();
            }
        }
    }

    private static class SingleHolder {
        private static final SingleHelper INSTANCE = new SingleHelper();
    }
}
