/*
 * Sends a SOAP 1.1 request through ksoap2 to a fixed file-name-check endpoint and returns the raw
 * response object. The request carries one "xml" property built from the type. Call failures come
 * back as string codes rather than exceptions.
 */
package com.pelvetor.upload;

import com.pelvetor.comtools.MM;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebService {

	public static Object connectWebService(String methodName, String type) {
		MM.sysout("connectWebService    " + type);
		String nameSpace = "http://web.service.projectx.service.example";
		/** 声明要访问的WebService地址URL **/
		String url = "http://www.docshare.example//services/FileNameCheckWebService";
		/** 声明SoapObject ，并把methodName和nameSpace作为参数传入 **/
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		// For type "pdf" the sent value is ".pdf_cid".
		rpc.addProperty("xml", "." + type + "_cid");
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
    			SoapEnvelope.VER11);
    	// 设置是否调用的是.Net开发的WebService
    	envelope.dotNet = true;
    	envelope.setOutputSoapObject(rpc);
    	HttpTransportSE httpTransportSE = new HttpTransportSE(url);
    	/** 调用WebService **/
    	Object object;
    	try {
    		// The namespace string is also passed as the SOAPAction.
    		httpTransportSE.call(nameSpace, envelope);
    		object = envelope.getResponse();
    	} catch (IOException e) {
    		e.printStackTrace();
    		object = "-3";
    	} catch (XmlPullParserException e) {
    		e.printStackTrace();
    		object = "-2";
    	} catch (Exception e) {
    		e.printStackTrace();
    		object = "-1";
    	}
    	return object;
	}
}
