package com.pelvetor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The download service's binder interface: TestService hands out a Stub, and
 * BookDownloaderServiceConnection gets it back from the binder the service returns (the service
 * runs in the app's own process, so the binder is the local Stub).
 */
public interface BookDownloaderInterface extends IInterface {

	void beginDownload(String url, String savePath, String showName, String exp) throws RemoteException;

	void stopDownload(String url, int kindFlag, String idString) throws RemoteException;

	abstract class Stub extends Binder implements BookDownloaderInterface {
		private static final String DESCRIPTOR = "com.pelvetor.service.BookDownloaderInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static BookDownloaderInterface asInterface(IBinder binder) {
			return binder == null ? null : (BookDownloaderInterface) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
