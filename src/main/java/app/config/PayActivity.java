/*
 * Describes one payment activity as a Serializable bean: a free-text name plus two int codes,
 * buy_type and pay_type, whose intended values are the BUY_TYPE_* and PAY_TYPE_* constants
 * declared here.
 */
package app.config;

import java.io.Serializable;

public class PayActivity implements Serializable {

    /**
     * Codes start at 1, so an unset pay_type of 0 matches none of them.
     */
    public static final int PAY_TYPE_ALI = 1;
    public static final int PAY_TYPE_WEIXIN = 2;
    public static final int PAY_TYPE_BAIDU = 3;
    public static final int PAY_TYPE_JD = 4;

    /**
     * Buy codes reuse the numbers 1 to 4 from the pay codes, so a value alone can't show which set
     * it belongs to; the setters accept any int.
     */
    public static final int BUY_TYPE_RECHARGE = 1;
    public static final int BUY_TYPE_MONTH = 2;
    public static final int BUY_TYPE_PLUS = 3;
    public static final int BUY_TYPE_PLUS_RENEW = 4;
    //活动说明
    private String activity_name;
    //购买类型
    private int buy_type;
    //支付通道
    private int pay_type;

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public int getBuy_type() {
        return buy_type;
    }

    public void setBuy_type(int buy_type) {
        this.buy_type = buy_type;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    @Override
    public String toString() {
        return "PayActivityBean{" +
                "activity_name='" + activity_name + '\'' +
                ", buy_type=" + buy_type +
                ", pay_type=" + pay_type +
                '}';
    }
}
