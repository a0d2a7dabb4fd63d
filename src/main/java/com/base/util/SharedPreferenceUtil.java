/*
 * Wraps one private SharedPreferences file for typed reads and writes, a welcome-shown value, a
 * first-launch flag and a JSON list of MsgEntity records keyed by user id. Every method fetches
 * the preferences again from the given Context. Writes use commit, which saves synchronously and
 * returns whether it succeeded. Missing keys fall back to defaults: an empty string, false or 0, a
 * caller-given default, null in getTimes, and true for the first-launch flag.
 */
package com.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fennofen.moneybox.bean.MsgEntity;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceUtil {

    /**
     * Every method reads and writes this one file, so keys from all callers share a namespace and
     * clear wipes them together.
     */
    private static final String USERCARDSPFILE = "xiaoniu";

    private static final String SHOWWELCOMETIME = "showedtimes";

    /**
     * Stores under SHOWWELCOMETIME, the key getTimes reads; that getter returns null, not an empty
     * string, before the first save.
     */
    public static boolean save(Context context, String times) {
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = uc_sp.edit();
        edit.putString(SHOWWELCOMETIME, times);
        return edit.commit();
    }

    /**
     * Same effect as saveString.
     */
    public static boolean save(Context context,String key, String value) {
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = uc_sp.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    /**
     * 保存String
     *
     * @param context
     * @param key
     */
    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = uc_sp.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    /**
     * 读取String
     *
     * @param context
     * @param key
     */
    public static String readString(Context context, String key) {
        // An absent key reads as an empty string, so callers cannot tell it apart from a stored
        // empty value.
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return uc_sp.getString(key, "");
    }

    /**
     * 读取long
     *
     * @param context
     * @param key
     */
    public static long readLong(Context context, String key, long defaultvalue) {
        // getLong throws ClassCastException if the key holds a value of another type, such as one
        // written by saveInt.
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultvalue);
    }


    /**
     * 保存Int
     *
     * @param context
     * @param key
     */
    public static boolean saveInt(Context context, String key, int value) {
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = uc_sp.edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    /**
     * 保存Boolean
     *
     * @param context
     * @param key
     */
    public static boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = uc_sp.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    /**
     * 读取Boolean
     *
     * @param context
     * @param key
     */
    public static boolean readBoolean(Context context, String key) {
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return uc_sp.getBoolean(key, false);
    }


    /**
     * 读取Int
     *
     * @param context
     * @param key
     */
    public static int readInt(Context context, String key) {
        // Absent keys read as 0; use the three-argument overload when 0 is a meaningful stored
        // value.
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return uc_sp.getInt(key, 0);
    }

    /**
     * 读取Int
     *
     * @param context
     * @param key
     */
    public static int readInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }


    /**
     * 清除所有信息
     *
     * @param context
     */
    public static void clear(Context context) {
        // Also removes FIRSTGUARD and the message list, so isFirstGuide reports true again
        // afterwards. The commit result is discarded.
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = uc_sp.edit();
        edit.clear();
        edit.commit();
    }

    public static String getTimes(Context context) {
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        String name = uc_sp.getString(SHOWWELCOMETIME, null);
        return name;
    }

    /**
     * While this flag is absent, isFirstGuide reports a first entry; setFirstGuide stores false.
     */
    public static final String FIRSTGUARD = "firstguard";

    /**
     * 存储消息记录
     *
     * @param context
     * @param item
     */
    public static void setMsgEntity(Context context, MsgEntity item) {
        // Read-modify-write of the JSON array stored under Constant.MSG_ENTITY. Every stored
        // record with the same userId takes the new latestSystem and msgUserId; if none matches,
        // item is appended. With stored [{userId:a}] and an item for b, the array becomes two
        // records.
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = uc_sp.edit();
        String str = uc_sp.getString(Constant.MSG_ENTITY, "");
        List<MsgEntity> lt = new ArrayList<MsgEntity>();
        // An empty stored string means no list yet, so the array starts with item alone.
        if (str.isEmpty()) {
            lt.add(item);
        } else {
            lt = JSON.parseObject(str, new TypeReference<List<MsgEntity>>() {
            });
            boolean flag = false;
            for (MsgEntity obj : lt) {
                if (obj.getUserId().equals(item.getUserId())) {
                    obj.setLatestSystem(item.getLatestSystem());
                    obj.setMsgUserId(item.getMsgUserId());
                    flag = true;
                }
            }
            if (!flag) {
                lt.add(item);
            }
        }
        edit.putString(Constant.MSG_ENTITY, JSON.toJSONString(lt));
        edit.commit();
    }

    /**
     * Returns the first stored record for userId, or else a new, unsaved MsgEntity with only
     * userId set.
     */
    public static MsgEntity getMsgEntity(Context context, String userId) {
        SharedPreferences uc_sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        String str = uc_sp.getString(Constant.MSG_ENTITY, "");
        List<MsgEntity> lt = new ArrayList<MsgEntity>();
        if (!str.isEmpty()) {
            lt = JSON.parseObject(str, new TypeReference<List<MsgEntity>>() {
            });

            for (MsgEntity obj : lt) {
                if (obj.getUserId().equals(userId)) {
                    return obj;
                }
            }
        }
        MsgEntity entity = new MsgEntity();
        entity.setUserId(userId);
        return entity;
    }

    /**
     * 是否是第一次进入
     *
     * @return
     */
    public static boolean isFirstGuide(Context context) {
        // Defaults to true, so a fresh install or a cleared file counts as first entry;
        // Setting.trace uses this to decide whether to overwrite setting.txt.
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        return sp.getBoolean(FIRSTGUARD, true);
    }

    /**
     * Stores false under FIRSTGUARD, which stops Setting.trace from rewriting an existing,
     * non-empty setting.txt.
     */
    public static void setFirstGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USERCARDSPFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putBoolean(FIRSTGUARD, false);
        et.commit();
    }

}
