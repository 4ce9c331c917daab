/*
 * Plain holder for one gift-exchange record: order number, gift name and image, points spent,
 * times, shipping status and remark. All members are simple accessors except the two setCostpoints
 * overloads and the getter that maps null to zero.
 */
package com.norrivo.entity;

/**
 * 兑换记录Item
 *
 */
public class ExchangeItem {

    private String orderno;//: 订单号
    private String giftname; //礼品名称
    private String giftImgURL;		//礼品图片地址
    /**
     * Boxed so the value can be missing; getCostpoints reads a missing value as 0.
     */
    private Integer costpoints;	//:积分数
    private String operatetime;	//:兑换时间
    private String status;		//:物流状态
    private String sendtime;		//:发货时间
    private String remark;

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public int getCostpoints() {
        // Unboxes the stored value: a stored 150 returns 150, and a stored null returns 0 instead
        // of throwing.
        return costpoints == null ? 0 : costpoints;
    }

    /**
     * An int argument selects this overload, because an exact primitive match is preferred over
     * boxing; it always stores a non-null value.
     */
    public void setCostpoints(int costpoints) {
        this.costpoints = costpoints;
    }

    public String getOperatetime() {
        return operatetime;
    }

    public void setOperatetime(String operatetime) {
        this.operatetime = operatetime;
    }

    public String getGiftImgURL() {
        return giftImgURL;
    }

    public void setGiftImgURL(String giftImgURL) {
        this.giftImgURL = giftImgURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Only this overload accepts null, which clears the value so that the getter falls back to 0.
     */
    public void setCostpoints(Integer costpoints) {
        this.costpoints = costpoints;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }
}
