package com.fennofen.moneybox.bean;

import java.io.Serializable;

/**
 * @Description: 银行卡信息
 */
public class BankCardInfoBean implements Serializable {

    /**
    {
    "bankCodeData": {
                "attach": "BANK",
                "bank_code": "ABC",
                "bank_name": "农业银行",
                "card_no": "622848****574",
                "day_limit_amount": 500000,
                "month_limit_amount": 500000,
                "provider": "YEEPAY",
                "provider_bank_code": "ABC",
                "provider_name": "易宝支付",
                "record_limit_amount": 5000,
                "remark": "请核对后输入"
    },
    "cardInfoData": {
                "bank_code": "ABC",
                "card_name": "农业银行借记卡",
                "card_no": "622848****574",
                "card_type": 1
    }
}
     */
    public BankCodeBean bankCodeData;
    /**
     * Pairs with bankCodeData from the same response. Both nested types implement Serializable,
     * which this class needs in order to serialize as a whole.
     */
    public CardInfoBean cardInfoData;
}
