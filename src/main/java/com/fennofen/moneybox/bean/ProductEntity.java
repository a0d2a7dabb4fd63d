package com.fennofen.moneybox.bean;

import java.util.ArrayList;

public class ProductEntity {   //产品列表
    public String fid;  //产品fid
    public int investType;  //投资类型 1为普通人随投，2为推荐人强制跟投，3为代客理财
    public double minInvestLimit;   //起投金额
    public String productName;  //产品名称
    /**
     * Either period bound can be 0, so check it before using it as a range or a divisor.
     */
    public int maxPeriod;   //投资期限 最大期限  有时会有0的情况   包括 minPeriod 的返回情况
    public int minPeriod;   //投资期限 最小期限  有时会有0的情况
    public int investPeriod; //期限设定值
    public int isFloat; //是否浮动，1 浮动，0 固定
    public float finalRate;  //浮动情况下，借款人最终获利利率
    public float maxRate;
    public float minRate;   //浮动情况下，最小利率
    public int parentProductType;   //1:定期计划,2:小额度计划
    public long ordersTotal;    //用户下单数量
    /**
     * Amounts are in fen, so 1234500 means 12,345.00 yuan.
     */
    public double accuAmount;   //累计已投金额, 单位：分
    public double amount;   //产品总额, 单位：分
    public double salesAmount;  //已出售金额,  产品总额减剩余可投
    public String startTime;    //起内日期
    public String endTime;  //截止日期
    public int isTransfer;  //是否支持转让 1：是，0：否,2：自己持仓中
    /**
     * Seconds remaining, where 0 means the product has already ended.
     */
    public long countdown;  //倒计时  0表示已经结束 返回秒
    public int isFloatPeriod;   //是否浮动期限，1 浮动，0 固定
    public String[] labelList;  //产品标签
    /**
     * Collected is 1, so compare against the int 1 and not a boolean.
     */
    public int isCollect;   //产品收藏   如果收藏则为1l
    public String extension;    //扩展的属性 产品展示带进度条
    public ArrayList<MemberAwardRate> awardList;    //奖励列表, 数组
    public int productType; //【请注意：此处是1、2、3】 1--新手专享 2--普通定期产品  3--普通活期产品  4--转让产品
    public String productDesc;  //产品描述
    public int newUserMark; //新手标识, 0否, 1是
}
