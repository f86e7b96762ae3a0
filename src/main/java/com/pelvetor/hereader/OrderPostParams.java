/*
 * Assembles an order request for a named chapter: it generates a random id and a timestamp and
 * builds callback and notify addresses. It signs the price through ChapterOrderManager and hands
 * everything to the imported SDK, which produces the parameter string.
 */
package com.pelvetor.hereader;

import com.obletec.sdk.ObleTec;
import com.pelvetor.bookreader.book.order.ChapterOrderManager;
import com.pelvetor.comtools.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class OrderPostParams {

	public static String buildPostParams(String order_id, String chapter_name,
                                         String productPrice) {
        // A random UUID with the dashes removed: 32 hex characters.
        String orderMac = UUID.randomUUID().toString().replaceAll("-", "");
        // Local time as 14 digits, year through second.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String callbackUrl = ObleTec.getInstance().getRedirectUri() + "/test/redirectUrl/order";
        String notifyUrl = AppConfig.baseUrl + "deviceInfo/dealInfo.do?";
        ChapterOrderManager orderManager = new ChapterOrderManager();
        String signTemp = orderManager.signRequest(productPrice);
        String channelCode = ObleTec.getInstance().getChannelCode();

        String postParam = null;
        try {
            postParam = ObleTec.getInstance().getOrderPostParamData(orderMac,
                    timestamp, order_id, chapter_name, callbackUrl, notifyUrl, signTemp, channelCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the SDK call yields null, so callers must handle a null result.
            postParam = null;
        }

        return postParam;
    }
}
