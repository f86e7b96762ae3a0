/*
 * Describes one payment option for recharging: a title, logo URL, discount text and sort position,
 * plus a RechargeType and a drawable resource id. Instances come either from fillObject, which
 * derives the type and icon by matching the title, or from the three-argument constructor, which
 * sets them directly. positionComparator sorts options by ascending position.
 */
package app.model3;

import com.pelvetor.zlibrary.ui.android.R;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * 充值方式资料类
 * 
 */
public class RechargeOption implements Serializable {
    private static final long serialVersionUID = -6234828395446216526L;

    /**
     * 充值方式枚举值
     * 
     */
    public enum RechargeType {
        ALIPAY, WEIXIN, JDPAY
    }

    private RechargeType rechargeType;
    
    private String title;

    private int resourceId;

    /**
     * logo 图片链接
     */
    public String logoUrl;

    /**
     * 是否有优惠活动
     */
    public boolean isDiscount;

    /**
     * 优惠文字描述,来自 discount_desc
     */
    public String discountDesc;

    /**
     * 活动具体描述,来自 discount_detail
     */
    public String discountDetail;

    /**
     * 排序序号
     */
    public int position;

    public static Comparator<RechargeOption> positionComparator = new Comparator<RechargeOption>() {
        @Override
        public int compare(RechargeOption lhs, RechargeOption rhs) {
            // Compares the values instead of subtracting them, so extreme positions cannot
            // overflow; for positions 3 and 1 it returns 1, which places the option at 1 first.
            return lhs.position > rhs.position ? 1 : (lhs.position == rhs.position ? 0 : -1);
        }
    };

    public RechargeOption () {
        
    }
    
    public void fillObject (JSONObject jo) {
        // A null object leaves every field unchanged.
        if (jo == null) {
            return;
        }

        this.title = jo.optString("title", "");
        this.logoUrl = jo.optString("logo", "");
        this.position = jo.optInt("position", 0);
        // isDiscount is read from a camel-case key, while the two discount text fields use
        // snake-case keys.
        this.isDiscount = jo.optBoolean("isDiscount", false);
        this.discountDesc = jo.optString("discount_desc", "");
        this.discountDetail = jo.optString("discount_detail", "");
        
        // Only these three exact titles are matched; any other title leaves rechargeType and
        // resourceId as they were, which is null and 0 on a new object.
        if(TextUtils.equals("支付宝", this.title)){ //支付宝
            this.rechargeType = RechargeType.ALIPAY;
            this.resourceId = R.drawable.ic_alipay;
        }else if(TextUtils.equals("微信", this.title)){ //微信支付
            this.rechargeType = RechargeType.WEIXIN;
            this.resourceId = R.drawable.ic_wxpay;
        }else if(TextUtils.equals("京东", this.title)){ //京东支付
            this.rechargeType = RechargeType.JDPAY;
            this.resourceId = R.drawable.ic_jdpay;
        }
    }
    
    public RechargeOption(RechargeType rechargeType, String title, int resourceId) {
        super();
        this.rechargeType = rechargeType;
        this.title = title;
        this.resourceId = resourceId;
    }

    public RechargeType getRechargeType() {
        return rechargeType;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getTitle() {
    
        return title;
    }

    public void setTitle(String title) {
    
        this.title = title;
    }

}
