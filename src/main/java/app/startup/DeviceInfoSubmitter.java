package app.startup;

import api.ApiClient;
import app.builder.HttpHeaders;
import app.builder.RequestBuilder;
import app.model2.DeviceInfo;
import app.util.AppConfig;
import okhttp3.Response;

/**
 * Reports a login or a registration, with this device's info, to the account record service
 * (AppConfig.policeLoginUrl / policeRegisterUrl). It posts on its own thread; a failed post is
 * dropped.
 */
public class DeviceInfoSubmitter {

    /**
     * loginFrom is the login channel, e.g. "1" phone or account, "5" WeChat.
     */
    public void submitLogin(String loginFrom, String uid, String username, String nickname, String password) {
        HttpHeaders params = new HttpHeaders();
        params.add("loginFrom", loginFrom);
        post(AppConfig.policeLoginUrl, params, uid, username, nickname, password);
    }

    public void submitRegister(String uid, String username, String nickname, String password, String phone) {
        HttpHeaders params = new HttpHeaders();
        params.add("phone", phone);
        post(AppConfig.policeRegisterUrl, params, uid, username, nickname, password);
    }

    void post(final String url, final HttpHeaders params, String uid, String username, String nickname,
              String password) {
        params.add("uid", uid);
        params.add("un", username);
        params.add("nickname", nickname);
        params.add("pwd", password);
        params.add("device_info", String.valueOf(DeviceInfo.getInstannce().getJsonString()));
        new Thread() {
            @Override
            public void run() {
                try {
                    Response response = ApiClient.getInstance().getClient()
                            .newCall(RequestBuilder.buildPostRequest(url, null, params)).execute();
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
