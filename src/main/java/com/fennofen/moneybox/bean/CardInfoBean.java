package com.fennofen.moneybox.bean;

import java.io.Serializable;

/**
 * @Description: 卡信息
 */
public class CardInfoBean implements Serializable {

    /**
     * bank_code : ABC     //银行代码
     * card_name : 农业银行借记卡   //卡类型
     * card_no : 622848****574        //卡号
     * card_type : 1   //银行卡类型 ；1、借记；2、贷记；3、其它
     */

    public String bank_code;    //银行代码
    public String card_name;    //卡类型
    public String card_no;      //卡号
    /**
     * card_type is a String, though its codes are 1 debit, 2 credit, 3 other. Compare it as text.
     */
    public String card_type;      //银行卡类型 ；1、借记；2、贷记；3、其它

}
