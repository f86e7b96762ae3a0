/*
 * Callback that receives one list of Long ids through onIds.
 */
package com.pelvetor.cloud.listener;

import java.util.ArrayList;

public interface IdsCallback {
	public void onIds(ArrayList<Long> ids);
}
