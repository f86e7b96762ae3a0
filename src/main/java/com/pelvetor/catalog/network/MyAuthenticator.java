/*
 * Supplies credentials for java.net requests made by NetworkFileLoader and pauses when repeated
 * challenges suggest the stored ones are wrong. Each challenge advances a counter that cycles
 * through 0, 1 and 2. When the counter is 2, it notifies the listener with onNeedUsername and
 * blocks the requesting thread until goOnRequest is called, normally after setNewUserInfo.
 * requestSuccess resets the counter after a successful connection.
 */
package com.pelvetor.catalog.network;

import com.pelvetor.util.MM;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

class MyAuthenticator extends Authenticator { 
		private String name = "demo_user"; 
		private String passwd = "PASSWORD_PLACEHOLDER";
		String url = "";
		private int requestTime = 0;
		
		private boolean authentError;
		
		/**
		 * Cleared by the caller's thread in goOnRequest and polled by the blocked network thread,
		 * hence volatile.
		 */
		private volatile boolean RequestLock;
		private NetworkFileLoader.OnPaserListener onPaserFinishCallBack;
		private static final int MAX_REQUEST_TIMES = 3;
		
		public MyAuthenticator(NetworkFileLoader.OnPaserListener onpaserCallBack, String url) { 
			super(); 
			RequestLock = false;
			onPaserFinishCallBack = onpaserCallBack;
			this.url = url; 
		} 
		
		public void goOnRequest(){
			RequestLock = false;
		}
		
		protected PasswordAuthentication getPasswordAuthentication() { 
			MM.sysout("Need Password!");
			// With MAX_REQUEST_TIMES at 3, this is the third challenge since the last reset: the
			// first two calls return the current credentials at once, and the third waits first.
			if(requestTime == (MAX_REQUEST_TIMES -1)){
				
				if (onPaserFinishCallBack !=null ) {
					onPaserFinishCallBack.onNeedUsername(url);
				}
				// Block until new credentials are supplied through goOnRequest()
				RequestLock = true;
				while (RequestLock) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Wraps to 0 after the blocking call, so the next round of three starts over.
			requestTime = (requestTime+1)%MAX_REQUEST_TIMES;
			String promptString = this.getRequestingPrompt();
			String hostname = this.getRequestingHost();
			InetAddress ipaddr = this.getRequestingSite();
			// authentError is true only when the challenge's prompt, host and address are all
			// known.
			if(promptString != null && hostname != null && ipaddr != null){
				authentError = true;
			}else{
				authentError = false; 
			}
			return new PasswordAuthentication(name,passwd.toCharArray());
		}
		public void setNewUserInfo(String userName,String password){
			this.name = userName;
			this.passwd = password;
		}

		public void setAuthentError(boolean authentError) {
			this.authentError = authentError;
		}

		public boolean isAuthentError() {
			return this.authentError;
		}

		public void requestSuccess() {
			requestTime = 0;
		} 
	}
