/*
 * Makes one SOAP 1.1 call to the configured file-name check service and returns its response
 * object, or an error code string. The codes are "-3" for an I/O failure, "-2" for an XML parse
 * failure and "-1" for any other exception.
 */
package com.pelvetor.upload;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.Logger;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceClient {
	public static Object callWebService(String itemId, String ids) {
		Logger.log("connectWebService    " + ids);
		// 获取WSDL
		String url = DocinConfig.fileNameCheckUrl;
		SoapObject rpc = new SoapObject("http://service.example", itemId);

		// The name is sent with a leading dot, so "book.txt" goes out as ".book.txt".
		rpc.addProperty("xml", "." + ids + "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true; 
		// 设置请求参数
		envelope.setOutputSoapObject(rpc);
		// 创建HttpTransportSE对象
		HttpTransportSE ht = new HttpTransportSE(url);
		// 调用WebService
		Object Result = null;
		try {
			ht.call("http://service.example", envelope);
			Result = envelope.getResponse(); 
		} catch (IOException e) {
			Result = "-3" ;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Result = "-2" ;
			e.printStackTrace();
		} catch (Exception e) {
			Result = "-1" ;
			e.printStackTrace();
		}
		return Result;
	}
}
