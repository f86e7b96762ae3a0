/*
 * Builds the order POST body through the ObleTec SDK from a business code, a price and an id. It
 * adds a fresh outer id, the current time, redirect and notify URLs, a signature computed from the
 * id, and the SDK's channel code.
 */
package app.subscribe;

import com.obletec.sdk.ObleTec;

import app.order.BookOrderManager;
import app.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class OrderParamBuilder {

    public static String buildPostParams(String bizCode, String price, String id) throws UnsupportedEncodingException {
        // A random UUID with its dashes removed gives a 32-character hex outer id that differs on
        // each call.
        String outerId = UUID.randomUUID().toString().replaceAll("-", "");
        // Uses the device's default time zone and puts no separators between the 14 digits.
        String OrderTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String redirectUrl = ObleTec.getInstance().getRedirectUri() + "/test/redirectUrl/order";
        String notifyUrl = AppConfig.dealInfoUrl + "?";
        // Only the id goes into the signature; the price and business code are not part of it.
        String sign = new BookOrderManager().buildSign(id);
        String channel = ObleTec.getInstance().getChannelCode();
        String orderPostParamData = null;
        // If the SDK call throws, the stack trace is printed and null is returned, so a caller
        // must handle a null body.
        try {
            orderPostParamData = ObleTec.getInstance().getOrderPostParamData(
                    outerId,
                    OrderTime,
                    bizCode,
                    price,
                    redirectUrl,
                    notifyUrl,
                    sign,
                    channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderPostParamData;
    }
}
