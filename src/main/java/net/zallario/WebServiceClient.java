/*
 * Calls one SOAP 1.1 operation at AppConfig.fileNameCheckUrl with a single "xml" property and
 * returns the response object. On failure it returns a string code instead, which callers compare
 * with toString.
 */
package net.zallario;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import app.util.AppConfig;
import util.Logger2;

/**
 * WebService客户端
 */
public class WebServiceClient {

    /**
     * 调用WebService方法
     * 
     * @param methodName 方法名
     * @param param 参数
     * @return 响应；出错时为 "-3"（IO）、"-2"（解析）或 "-1"（其他）
     */
    public static Object callWebService(String methodName, String param) {
        Logger2.debug("connectWebService    " + param);
        String url = AppConfig.fileNameCheckUrl;
        String nameSpace = "http://soap.upload.example";

        // The property sent is "." + param + "_cid", for example param "txt" gives ".txt_cid".
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        // 设置调用WebService接口需要传入的参数
        rpc.addProperty("xml", "." + param + "_cid");

        // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // ksoap2's dotNet flag formats the request for a .NET-style SOAP service.
        envelope.dotNet = true;

        envelope.setOutputSoapObject(rpc); // 将SOAP消息编码

        HttpTransportSE ht = new HttpTransportSE(url);

        Object WebServiceResult = null;
        try {
            // The namespace doubles as the SOAPAction; the call blocks until a reply or an error.
            ht.call(nameSpace, envelope);
            WebServiceResult = envelope.getResponse();
        }
        catch (IOException e) {
            WebServiceResult = "-3";
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            WebServiceResult = "-2";
            e.printStackTrace();
        }
        catch (Exception e) {
            WebServiceResult = "-1";
            e.printStackTrace();
        }

        return WebServiceResult;
    }
}
