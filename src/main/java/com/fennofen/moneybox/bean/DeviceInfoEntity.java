package com.fennofen.moneybox.bean;

public class DeviceInfoEntity {

    /** 设备ID "-" 代替*/
    public String udid;
    /** 平台 */
    public String platform;
    /**"nw": "0WIFI 1WWAN"*/
    public String network;
    /**"osv": "Android 5.0" { "ios", "Android" }*/
    public String systemVersion;
    /** "dt": "HUAWEI iPhone6" { "Apple", "HUAWEI" } --->Apple iPhone6*/
    public String deviceType;
    /**"act": "0 Register 1Login 2NotLogin*/
    public String act;

    /**
     * Takes all six fields in declared order. Swapping two String arguments still compiles, so
     * keep the order matched.
     */
    public DeviceInfoEntity(String udid, String platform, String network, String systemVersion, String deviceType, String act) {
        this.udid = udid;
        this.platform = platform;
        this.network = network;
        this.systemVersion = systemVersion;
        this.deviceType = deviceType;
        this.act = act;
    }
}
