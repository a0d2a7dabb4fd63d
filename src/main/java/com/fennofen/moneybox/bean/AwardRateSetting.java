package com.fennofen.moneybox.bean;

public class AwardRateSetting {

    /**
     * <pre>
     ID                     VARCHAR(20)                    N                             产品标识
     FACTIVITYNAME          VARCHAR(64)                    Y                             活动名称
     FType                  INTEGER                        Y                             加息类型(1:首投加息 2:直投加息 3;续投加息)
     FRate                  DECIMAL(10,4)                  Y                             奖励加息率
     FPRODUCTID             VARCHAR(20)                    Y                             产品ID
     </pre>
     */
    public int id;
    public String activityName;
    /**
     * Holds the FType code from the table note: 1 first-investment, 2 direct, 3 repeat-investment
     * rate boost.
     */
    public int activityType;
    /**
     * The rate is stored as DECIMAL(10,4), so it has at most four decimal places.
     */
    public double awardRate;
    public String productId;
}
