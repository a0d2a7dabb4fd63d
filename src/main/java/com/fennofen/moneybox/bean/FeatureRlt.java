package com.fennofen.moneybox.bean;

public class FeatureRlt {


    /**
     * FSERIAL            VARCHAR(20)                    N             产品标识
     * FFEATURENAME       VARCHAR(64)                    Y             属性名称
     * FFEATURETYPE       INTEGER                        Y             属性类型（1，数值类型
     * 2，文本型，用于某些产品加息等等活动引起的不同的特征描述，点击后弹出来 >) ，3，绿色框框内容）
     * FFEATUREVALUE      VARCHAR(64)                    Y             特征值（textview显示）
     * FFEATUREDESC       VARCHAR(128)                   Y             特征描述（绿色框框＞点击后的详细显示内容）
     * FPRODUCTID         VARCHAR(20)                    N             所属產品ＩＤ
     * FCRTUSERID         VARCHAR(20)                    Y             服务管理人员
     * FLSTUPDUSERID      VARCHAR(20)                    Y             最近更新
     * FCRTTIME           TIMESTAMP                      Y             系统配置时间
     * FLSTUPDTIME        TIMESTAMP                      Y             最近操作时间
     * FSTATUS            INTEGER                        Y             状态
     */

    public String productId;
    public String featureName;
    /**
     * featureType codes per the note: 1 numeric, 2 text that opens detail on tap, 3 green-box
     * content.
     */
    public int featureType;
    public String featureValue;
    /**
     * Detail text shown on tapping the green box, up to 128 chars in the column. featureValue is
     * the short display text, up to 64.
     */
    public String featureDesc;
}
