/*
 * Lazily creates one shared holder for the host callback implementation; getHostInterface returns
 * null until setHostInterface has been called.
 */
package com.pelvetor.plugin.common;

public class DocinHostInterfaceManager {
	private static DocinHostInterfaceManager mInterfaceManager;
	private DocinHostInterface hostInterface;

	private DocinHostInterfaceManager() {

	}

	public static DocinHostInterfaceManager getInstance() {
		if (mInterfaceManager == null) {
			synchronized (DocinHostInterfaceManager.class) {
				// Checked again inside the lock so that two threads racing past the outer check
				// create only one instance.
				if (mInterfaceManager == null) {
					mInterfaceManager = new DocinHostInterfaceManager();
				}
			}
		}
		return mInterfaceManager;
	}

	public DocinHostInterface getHostInterface() {
		return hostInterface;
	}

	public void setHostInterface(DocinHostInterface hostInterface) {
		// Replaces any earlier implementation; passing null clears it.
		this.hostInterface = hostInterface;
	}

}
