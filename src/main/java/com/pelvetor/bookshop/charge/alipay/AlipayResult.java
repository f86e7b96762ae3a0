/*
 * Parses the semicolon-separated string returned by the Alipay SDK into resultStatus, result and
 * memo, each read from a key={value} segment. All three stay empty when the raw string is empty.
 * vertifyResultSign then checks the result part. It splits that part into pairs with AlipayTools,
 * rebuilds the signed text from the pairs, and verifies it through SignUtils with an embedded
 * public key.
 */
package com.pelvetor.bookshop.charge.alipay;

import android.text.TextUtils;

import java.util.Map;

import util.Logger2;

public class AlipayResult {
    public static final String TAG = "Alipay";

    private String resultStatus = "";//结果状态
    private String result = "";
    private String memo = "";


    public AlipayResult(String rawResult) {

        if (TextUtils.isEmpty(rawResult))
            return;

        // Segments are matched by prefix and each match overwrites its field; e.g.
        // "resultStatus={9000};memo={}" gives resultStatus "9000" and an empty memo.
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    /**
     * Returns the text between the key's "={" and the segment's last "}"; e.g. key memo on
     * "memo={ok}" gives "ok". A segment with no closing brace makes substring throw.
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }

    public boolean vertifyResultSign() {

        // result must be an &-joined list of key="value" pairs. putLinkStrToMap throws on a pair
        // lacking '=' or quotes, an empty result included.
        Map<String, String> resultMap = AlipayTools.putLinkStrToMap(result);

        //同步通知过来的参数
        String sign = resultMap.get("sign");
        String signType = resultMap.get("success");

        //剔除空值及sign、sign_type、success参数
        Map<String, String> cleanParamsMap = AlipayTools.paraFilter(resultMap);

        //获取待签名字符串
        String preSignStr = AlipayTools.createLinkString(cleanParamsMap);

        // paraFilter drops the success entry, and it is added back here after the sorted pairs, so
        // it always comes last in the text being verified.
        preSignStr += "&success=\"" + signType + "\"";

        Logger2.log(TAG, "同步响应Result：" + result);
        Logger2.log(TAG, "签名验证String：" + preSignStr);

        // True only when a sign value exists and SignUtils accepts it for preSignStr with the key
        // string, after replaceAllBlack strips its whitespace. A missing sign gives false.
        if (sign != null && preSignStr != null && SignUtils.vertifySign(preSignStr,
                AlipayTools.replaceAllBlack("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB"),
                sign)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Emits the three fields in the same key={value};... shape that the constructor parses.
        return "resultStatus={" + resultStatus + "};memo={"
                + memo + "};result={" + result + "}";
    }

}
