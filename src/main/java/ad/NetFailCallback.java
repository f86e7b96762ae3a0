/*
 * Callback through which a failed ad request is reported.
 */
package ad;

public interface NetFailCallback {

    /**
     * 广告请求失败回调
     */
    void onNetFail();

}
