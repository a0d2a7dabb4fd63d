package com.fennofen.moneybox.bean;

/**
 * Groups the link entries shown with a product. Every field starts null, and activitys is shown
 * only when present, per its note.
 */
public class AuxiliaryInfo {
    /**"detailUrl":{      //项目详情
     //"adType":5,      //广告类型，1：List<String>广告，5：H5广告
     "redirectUrl": "xxxx",  //跳转的URL
     "title" :"标题"
     //"content":"xxxx",             //标题详情
     //"remark":"xxxx"      //备注
     },*/
    public DetailUrl detailUrl;
    // 安全保障
    public DetailUrl securityUrl;
    /**
     * 活动信息如果存在显示 没有不显示
     */
    public String activitys;

    /**
     * 债权协议
     */
    public DetailUrl creditAgreementUrl;
    /**
     * 债权转让协议
     */
    public DetailUrl transferAgreementUrl;

    /**
     * 产商加息详情  type =1
     */
    public DetailUrl memberAddProfits;

}
