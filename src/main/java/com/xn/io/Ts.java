/*
 * Posts text bodies over HTTP to paths built by Mcf.ul(host, path). start configures and connects
 * one connection and opens its output stream, returning null on any failure. sesEt and sesErr hand
 * that session out as an opaque Object that callers pass to send and then to sesEnd, while putd
 * opens, uses and ends its own session in one call. Response bodies are read whole, line by line,
 * with line breaks dropped.
 */
package com.xn.io;

import com.xn.util.Aut;
import com.xn.util.Mcf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Ts {
    private static final String tag = "Ts-log";

    /**
     * Connect and read timeouts are 30 seconds each, and any caught error is logged and turned
     * into a null result instead of being thrown.
     */
    static private Session start(String host, String url, String method, String mime) {
        Session tso = null;
        try {
            String uri = Mcf.ul(host, url);
            URL realUrl = new URL(uri);
            tso = new Session();
            tso.connection = (HttpURLConnection) realUrl.openConnection();
            tso.connection.setRequestMethod(method);
            tso.connection.setRequestProperty("Connection", "Keep-Alive");
            tso.connection.setRequestProperty("Content-Type", mime);
            tso.connection.setRequestProperty("Accept-Charset", "UTF-8");
            tso.connection.setConnectTimeout(30000);
            tso.connection.setReadTimeout(30000);
            tso.connection.setAllowUserInteraction(false);
            tso.connection.setInstanceFollowRedirects(true);
            tso.connection.setDoOutput(true);
            tso.connection.setDoInput(true);
            tso.connection.connect();
            tso.outputStream = tso.connection.getOutputStream();
            // Stores the relative path rather than the full address; it is only used in log
            // messages.
            tso.url = url;
        } catch (Throwable e) {
            e.printStackTrace();
            tso = null;
            // The format has one placeholder, so MLog keeps url and drops the message argument.
            MLog.e(tag, "c to {} exceptions:", url, e.getMessage());
            FileLog.log("c to:" + url + ",exceptions:" + e.getMessage());
        }
        return tso;
    }

    static private void end(Session tso) {
        if (tso != null) {
            if (tso.connection != null) {
                tso.connection.disconnect();
            }
            if (tso.outputStream != null) {
                try {
                    tso.outputStream.close();
                } catch (IOException e) {
                    MLog.e(tag, "close dos:{}",e.getMessage());
                }
            }
        }
    }

    /**
     * May return null when the connection could not be made; send and sesEnd accept that and do
     * nothing, with send returning false.
     */
    static public Object sesEt(String host) {
        Session s = start(host, "xn-event/trace", "POST", "text/plain");
        return s;
    }

    static public  Object sesErr(String host)
    {
        Session s = start(host, "xn-error/report", "POST", "text/plain");
        return s;
    }

    static public void sesEnd(Object obj) {
        if (obj instanceof Session) {
            end((Session) obj);
        }
    }

    /**
     * Returns true whenever the body was written and the reply read without IOException, whatever
     * the reply says; a reply other than exactly "200" is only logged. The session stays open, so
     * the caller still has to call sesEnd.
     */
    static public boolean send(Object obj, String msg) {
        if ((obj instanceof Session)) {
            Session tso = (Session) obj;
            if (msg == null) {
                FileLog.log("send args is null");
                return false;
            }
            try {
                tso.outputStream.write(msg.getBytes());
                tso.outputStream.flush();
                BufferedReader rd = new BufferedReader(new InputStreamReader(tso.connection.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = rd.readLine()) != null) {
                    // Re-encodes the line with the platform charset and decodes it as UTF-8, which
                    // leaves it unchanged where the default charset is UTF-8, as on Android.
                    String tmp = new String(line.getBytes(), "utf-8");
                    sb.append(tmp);
                }
                rd.close();
                if (false == "200".contentEquals(sb)) {
                    MLog.i(tag, "put to {} recv {}", tso.url, sb.toString());
                }
                return true;
            } catch (IOException e) {
                MLog.e(tag, "put to {} exceptions {}", tso.url, e.getMessage());
                FileLog.log("error: put to:" + tso.url+","+e.getMessage());
                return false;
            }
        } else {
            MLog.e(tag, "args is not tso");
            return false;
        }
    }

    /**
     * Returns null without any network call when data is null, and null when connecting or the
     * exchange fails; otherwise the reply body goes through Aut.d64 with the label "putd".
     */
    static public String putd(String host, String data) {
        if (data == null) {
            FileLog.log("putd args is null");
            return null;
        } else {
            Session tso = start(host, "xn-device/putmid", "POST", "text/plain");
            if (tso == null) {
                FileLog.log("start xn-device/putmid failed");
                return null;
            }
            try {
                String result = null;
                tso.outputStream.write(data.getBytes());
                tso.outputStream.flush();
                BufferedReader rd = new BufferedReader(new InputStreamReader(tso.connection.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = rd.readLine()) != null) {
                    String tmp = new String(line.getBytes(), "utf-8");
                    sb.append(tmp);
                }
                rd.close();
                end(tso);
                result = Aut.d64("putd", sb.toString());
                return result;
            } catch (IOException e) {
                MLog.e(tag, "put to xn-device/putmid: {}", e.getMessage());
                FileLog.log("put to xn-device/putmid exception:" + e.getMessage());
                end(tso);
                return null;
            }
        }
    }

    static class Session {
        HttpURLConnection connection;
        OutputStream outputStream;
        String url;
    }
}
