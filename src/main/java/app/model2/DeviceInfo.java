/*
 * Carries a device model and screen size as JSON and keeps one shared instance. Every constructor
 * call stores the new object in the static field, and getInstannce creates one only when none
 * exists yet. systemVersion is held only through its getter and setter and never goes to or from
 * JSON.
 */
package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

import app.model3.JsonModel;
import app.util.AppUtils;

public class DeviceInfo extends JsonModel {
    private static final long serialVersionUID = 1105170909193306645L;
    public String model; // 机型标识
    public String screen; // 分辨率
    public static DeviceInfo instance;
    public DeviceInfo(){
        instance=this;
    }
    public String systemVersion;
    public static  DeviceInfo getInstannce(){
        if (instance==null){
            instance=new DeviceInfo();
        }
        return instance;
    }

    @Override
    public void fillObject(JSONObject jsonobj) {
        model = jsonobj.optString("model", "");
        screen = jsonobj.optString("screen", "");
    }

    @Override
    public JSONObject getJsonString() {
        JSONObject jsonobj = new JSONObject();
        // Serializing overwrites both fields, so values read by fillObject are replaced. model
        // becomes "android", and screen joins getLandscapeHeight and getPortraitHeight with an x;
        // for example, 1080 and 2340 give "1080x2340".
        model = "android";
        screen = AppUtils.getLandscapeHeight() +"x"+ AppUtils.getPortraitHeight();
        try {
            jsonobj.put("model", model);
            jsonobj.put("screen", screen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }
}
