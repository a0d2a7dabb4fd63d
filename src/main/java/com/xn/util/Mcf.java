/*
 * Shared constants: type, error and network codes, defaults, and the key names under which
 * SharedHelp stores manifest metadata and device values. It also holds the pieces of the service
 * URL and the ul helper for joining a host and a path. Fields and methods have separate
 * namespaces, so the int field ul and the method ul coexist.
 */
package com.xn.util;

public class Mcf
{
    public static final int PG_T = 1;
    public static final int BC_T = 2;
    public static final int CE_T = 3;
    public static final int AC_T = 4;

    public static final int SSB_T = 10001;
    public static final int SSE_T = 10002;     
    public static final int MAT_T = 10003;     
    
    public static final int ER_D = 1;
    public static final int ER_S = 2;
    public static final int ER_W = 3;
    
    public static final int NC_2 = 2;
    public static final int NC_3 = 3;
    public static final int NC_4 = 4;
    public static final int NC_WF = 5;
    
    /**
     * Fallback used by SharedHelp when the manifest has no "Sto" entry.
     */
    public static final int DEF_STO = 90;
    public final static int EP_C = 1;
    public final static int EP_Q = 2;
    
    /**
     * These four keys are read from manifest metadata, and each value found is stored under the
     * same key.
     */
    public static final String ak = "Apk";
    public static final String an = "Aid";
    public static final String apv = "Aav";
    public static final String aul = "Aul";
    /**
     * A non-empty value is inserted after the host as ":value" when SharedHelp builds the base
     * URL.
     */
    public static final String aup = "";
    public static final String ch = "CHANNEL_ID_PLACEHOLDER";
    public static final int cto = 30000; 
    
    public static final String d = "dd";
    public static final String ddd = "did";
    public static final String ddf = "fgp";
    /**
     * Keys for the rewritten device identifier and a code for its source, 2 for Wi-Fi and 1 for
     * telephony.
     */
    public static final String ei = "Ei";
    public static final int el = 1024;
    public static final String et = "Et";
    public static final String h = "fp";
    /**
     * Scheme and host prefix the "/xnmat" base URL built in SharedHelp.
     */
    public static final String hhd = "https://";
    public static final String hul = "collect.example";
    public static final String ic = "Aic";
    public static final String ip = "Ip";
    public static final String mb = "MOBILE";
    public static final String mc = "Mc";
    public static final int mel = 4096;
    public static final int nl = 90;
    public static final String ov = "ov";
    public static final String pm = "POST";
    public static final String pxdt = "text/plain";
    public static final String rspSt = "status";
    public static final int rto = 30000; 
    public static final String scs = "Screen";
    public static final String sd = "sdd";
    public static final String sdv = "Apv";
    public static final String sh = "sfp";
    public static final String ssb = "ASB@xnmat";
    public static final String sse = "ASE@xnmat";
    public static final String sto = "Sto";
    public static final String ud = "Ud";
    public static final int API_LT = 300;
    public static final int TM_N = 1;
    public static final int TM_U = 2;
    public static final int ul = 64;
    /**
     * SharedHelp initialises this key to 0.
     */
    public static final String ust = "Ulg";
    public static final String wf = "WIFI";
    public static final String mod = "prd";

    public static String gh() {
        return "SECRET_KEY_PLACEHOLDER";
    }

    /**
     * Adds a slash only when the host lacks one, so "a" and "a/" both give "a/b" for "b". A
     * leading slash on url is kept, so "a/" with "/b" gives "a//b".
     */
    public static String ul(String host, String url) {
        if (host.endsWith("/")) {
            return String.format("%s%s", host, url);
        } else {
            return String.format("%s/%s", host, url);
        }
    }
}
