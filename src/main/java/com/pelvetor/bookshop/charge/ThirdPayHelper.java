/*
 * Turns a payment type, purpose and optional monthly origin into integer codes and asks the shared
 * book-store API for a recharge order. The device's first non-loopback IPv4 address is sent along
 * with the order, and the API reports the result through the given callback.
 */
package com.pelvetor.bookshop.charge;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

import util.Logger2;

public class ThirdPayHelper {
	
	public static final String TAG = "ThirdPayHelper";
	
	public static enum PayType {
		AliPay,
		WxPay,
		BdPay,
		JDPay,
	};
	
	public static enum PayPurpose {
		BuyDocin,
		BuyMonth,
		BuyPlusVip
	};
	
	public static enum MonthOrigin {
		OriMonth,
		OriFastread,
		KaiTongBaoYueBtn,
		BaoYueXiaZai,
		ShiDuDingBu,
		ShiDuWeiBu,
	};
	
	private final BookStoreApi netWoker;
	
	public ThirdPayHelper() {
		netWoker = BookStoreApi.getInstance();
	}
	
	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
	 * IPv4 one. It returns null when there is none or when listing fails with SocketException, and
	 * that null is passed on to the API.
	 */
	private String getLocalIp() {
		try {
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
		            {
		                Logger2.log(TAG, inetAddress.getHostAddress().toString());
		                return inetAddress.getHostAddress().toString();
		            }
		        }
		    }
		} catch (SocketException ex) {
		    Logger2.log(TAG, ex.toString());
		}
		return null;
	}
	
	public void getPayOrderInfo(PayType payType,
			PayPurpose payPurpose, String productId,
			String productName, String totalPrice, String orderRemark,
			String orderFrom, MonthOrigin order_from1, 
			Callback2.OrderCallback callback) {
		
		// AliPay maps to 1, WxPay to 2, BdPay to 3 and JDPay to 4. payType and payPurpose must not
		// be null, because switching on a null enum throws NullPointerException.
		int type = 0;
		switch (payType) {
		case AliPay:
			type = 1;
			break;
		case WxPay:
			type = 2;
			break;
		case BdPay:
			type = 3;
			break;
		case JDPay:
			type = 4;
			break;
		}
		// BuyDocin sends 1 and BuyMonth sends 2, while BuyPlusVip keeps the default 0.
		int purpose = 0;
		switch (payPurpose) {
		case BuyDocin:
			purpose = 1;
			break;
		case BuyMonth:
			purpose = 2;
			break;
		case BuyPlusVip:
			break;
		}
		
		// Only OriFastread (1) and OriMonth (2) get codes; a null origin or any other origin sends
		// 0.
		int order_from1_int = 0;
		if (order_from1 != null) {
			switch (order_from1) {
			case OriFastread:
				order_from1_int = 1;
				break;
			case OriMonth:
				order_from1_int = 2;
				break;
			case KaiTongBaoYueBtn:
				break;
			case BaoYueXiaZai:
				break;
			case ShiDuDingBu:	
				break;			
			case ShiDuWeiBu:
				break;
			}
		}
		
		netWoker.getRechargeOrderInfo(callback, type, productId, 
				productName, totalPrice, orderRemark, purpose, orderFrom, getLocalIp(), order_from1_int);		
	}
	
}
