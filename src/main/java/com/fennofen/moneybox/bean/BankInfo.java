/*
 * Describes a bank together with its payment channel, with every amount limit held as text. The
 * fields are public and also mirrored by getters and setters that only read or assign them, so
 * both routes reach the same value.
 */
package com.fennofen.moneybox.bean;

public class BankInfo {
    public String attach; //银行卡种类
    /**
     * Limits are strings, not numbers: parse them before comparing amounts, and expect null when a
     * value was never set, since nothing here checks that they hold digits.
     */
    public String record_limit_amount; //单笔限额（每笔没有金额限制）
    public String month_limit_amount; //月限额
    public String bank_name; //银行名称
    public String remark; //备注
    public String day_limit_amount; //日限额
    public String service_phone; //充值客服电话
    public String provider; //充值代码
    /**
     * The channel's bank code is a field separate from bank_code, and nothing here keeps the two
     * in step.
     */
    public String provider_bank_code;//充值银行代码
    public String bank_code;//银行代码
    public String provider_name;//充值银行名称

    /**
     * Neither direct field access nor these accessors validate, so a null or empty value passes
     * through unchanged.
     */
    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getRecord_limit_amount() {
        return record_limit_amount;
    }

    public void setRecord_limit_amount(String record_limit_amount) {
        this.record_limit_amount = record_limit_amount;
    }

    public String getMonth_limit_amount() {
        return month_limit_amount;
    }

    public void setMonth_limit_amount(String month_limit_amount) {
        this.month_limit_amount = month_limit_amount;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDay_limit_amount() {
        return day_limit_amount;
    }

    public void setDay_limit_amount(String day_limit_amount) {
        this.day_limit_amount = day_limit_amount;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider_bank_code() {
        return provider_bank_code;
    }

    public void setProvider_bank_code(String provider_bank_code) {
        this.provider_bank_code = provider_bank_code;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getProvider_name() {
        return provider_name;
    }

    public void setProvider_name(String provider_name) {
        this.provider_name = provider_name;
    }
}
