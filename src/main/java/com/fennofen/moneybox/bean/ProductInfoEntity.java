/*
 * Extends the product list record with detail-only data: a closing-period description, a unit
 * purchase amount, a feature list and a list of detail images.
 */
package com.fennofen.moneybox.bean;

import java.util.ArrayList;

public class ProductInfoEntity extends ProductEntity {
    public String blockPeriod;  //封闭期限描述
    public double unitPrice;    //单位起购金额
    public ArrayList<FeatureRlt> featureList;
    public ArrayList<DetailUrl> adList;  //产品详情图
}
