package com.fennofen.moneybox.bean;

public class BankBranch {

    /**
     * All codes and ids are strings, as in the sample below, so leading zeros such as cityCode 011
     * are kept.
     */
    public String branchId;
    public String branchName;
    public String cityCode;
    public String cityId;
    public String cityName;
    public String provinceCode;
    public String provinceId;
    public String provinceName;
//    "branchId": "1000001",
//            "branchName": "中国银行股份有限公司北京市支行",
//            "cityCode": "011",
//            "cityId": "203",
//            "cityName": "市辖区",
//            "provinceCode": "530000",
//            "provinceId": "4",
//            "provinceName": "云南"
}
