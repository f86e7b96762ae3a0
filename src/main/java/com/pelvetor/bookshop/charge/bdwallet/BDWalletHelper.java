/*
 * Builds a signed payment order string and hands it to the wallet SDK to start a payment.
 * getSignedOrderInfo lists the order fields in a fixed order, and genSignedOrderInfo turns them
 * into two strings: one it hashes with the private key, and one it sends with the signature
 * appended. sendPayReq takes that finished string along with login extras. The caller gets the
 * order string from getSignedOrderInfo and passes it to sendPayReq; the helper keeps no state
 * between these calls.
 */
package com.pelvetor.bookshop.charge.bdwallet;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pay.PayCallBack;
import com.baidu.wallet.api.BaiduWallet;
import com.pelvetor.comtools.MM;

import app.common.util.Md5Util;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BDWalletHelper {
    public final static String TAG = "BDPay";

    /**
     * The context is ignored and nothing is stored, so one instance can serve any number of
     * orders.
     */
    public BDWalletHelper(Context context) {

    }

    /**
     * 调起支付
     * 
     * @param context
     *            宿主上下文。
     * @param orderInfo
     *            订单信息。
     */
    public void sendPayReq(Context context, String orderInfo, PayCallBack callback) {
        Map<String, String> payExtra = new HashMap<String, String>();
        // User type and token go into payExtra only for a logged-in wallet user; otherwise doPay
        // receives an empty map.
        if (BaiduWallet.getInstance().isLogin()) {
            payExtra.put("userType", String.valueOf(BaiduWallet
                    .getInstance().getLoginType()));
            payExtra.put("tokenValue", BaiduWallet.getInstance()
                    .getLoginToken());
            MM.sysout(TAG, "USER_TYPE_KEY"
                    + String.valueOf(BaiduWallet.getInstance().getLoginType()));
        }
        BaiduWallet.getInstance().doPay(context, orderInfo, callback, payExtra);
    }

    /**
     * 获取订单请求数据。
     */
    public String getSignedOrderInfo(String name, String body, String amount,
            String tradeno, String prikey, String notifyurl) {
        String info = null;
        // Returns null when the private key or trade number is empty, so callers must check before
        // calling sendPayReq.
        if (!TextUtils.isEmpty(prikey) && !TextUtils.isEmpty(tradeno)) {
            // The fields are listed in ascending name order, from currency to version. Both
            // strings are built in this list order.
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("currency", "1"));
            params.add(new BasicNameValuePair("extra", notifyurl));
            params.add(new BasicNameValuePair("goods_desc", body));
            params.add(new BasicNameValuePair("goods_name", name));
            params.add(new BasicNameValuePair("input_charset", "1"));
            params.add(new BasicNameValuePair("order_create_time",
                    getOrderCreateDate()));
            params.add(new BasicNameValuePair("order_no", tradeno));
            params.add(new BasicNameValuePair("pay_type", "2"));
            params.add(new BasicNameValuePair("return_url", BDWalletConstants.NOTIFY_URL));
            params.add(new BasicNameValuePair("service_code", "1"));
            params.add(new BasicNameValuePair("sign_method", "1"));
            params.add(new BasicNameValuePair("sp_no", BDWalletConstants.PARTNER_ID));
            params.add(new BasicNameValuePair("total_amount", amount));
            params.add(new BasicNameValuePair("version", "2"));

            info = genSignedOrderInfo(params, prikey);
        }
        return info;
    }

    /**
     * 生成待签名订单信息。
     */
    @SneakyThrows
    private String genSignedOrderInfo(List<NameValuePair> params,
            String privatekey) {
        // 制作待签名订单信息
        StringBuilder sb = new StringBuilder();
        // Any pair whose name or value is empty is skipped. For example, an empty body drops
        // goods_desc from both the signed and the sent string.
        for (int i = 0; i < params.size(); i++) {
            String name = params.get(i).getName();
            String value = params.get(i).getValue();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                sb.append(name);
                sb.append('=');
                sb.append(value);
                sb.append('&');
            }
        }
        // The key goes last, so the hashed text ends with "version=2&key=" plus the key. The key
        // is never part of the sent string.
        sb.append("key=").append(privatekey);

        // The signature covers the raw, unencoded values, hashed from their GBK bytes.
        String sign = Md5Util.md5(sb.toString(), "GBK");

        // 制作待发送至收银台的订单信息
        sb = new StringBuilder();
        // This pass uses the same skip rule as the first, so the sent fields match the signed
        // ones.
        for (int i = 0; i < params.size(); i++) {
            String name = params.get(i).getName();
            String value = params.get(i).getValue();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                // 要GBK编码的key有：
                // goods_name、goods_desc、return_url
                // 后续遇上有其他中文key参数，勿忘啊！
                if (TextUtils.equals(name, "goods_desc")
                        || TextUtils.equals(name, "goods_name")
                        || TextUtils
                                .equals(name, "return_url")) {
                    // Only these three values are URL-encoded as GBK; every other value is sent as
                    // is.
                    value = URLEncoder.encode(value, Charset.forName("GBK"));
                }
                sb.append(name);
                sb.append('=');
                sb.append(value);
                sb.append('&');
            }
        }
        // Each field already ends with '&', so sign closes the string with no trailing separator.
        sb.append("sign=");
        sb.append(sign);

        MM.sysout(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * 当前时间
     * 
     */
    private String getOrderCreateDate() {
        // Fourteen digits from year to second, in the device's default time zone.
        Date data = new Date(System.currentTimeMillis());
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA);
        return sd.format(data);
    }
}
