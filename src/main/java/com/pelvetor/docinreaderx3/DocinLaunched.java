/*
 * Runs the start-up steps in this order: a version check that records the new version name and
 * runs DocinUpdate when the name changed, then the device report, then the first-use user check.
 */
package com.pelvetor.docinreaderx3;

import android.content.Context;

import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.MM;

public class DocinLaunched{

	public void launch() {
		updata();
		submitDeviceInfo();
		checkNewUser();
	}

	private void checkNewUser(){
		FirstOpenControl foControl = new FirstOpenControl();
		foControl.checkIfDocinUser();
	}
	private void submitDeviceInfo() {
		DocinDeviceInfoSubmit diSubmit = new DocinDeviceInfoSubmit();
		diSubmit.submitDeviceInfo();
	}
	private void updata() {
		Context context = DocinApplication.getInstance().getLastActivity();
		if (context != null) {
			String versionName =  MM.getVersionName(DocinApplication.getInstance());
			MM.sysout("version", "versionName: " + versionName);
			String oldVersionName = CloudTools.getSettingSound(context);
			// The new name is stored before update runs, so the update runs once per version
			// change; the stored value must not be null, since equals is called on it.
			if (!oldVersionName.equals(versionName)) {
				CloudTools.settingSound(versionName, context);
				DocinUpdate docinUpdate = new DocinUpdate();
				docinUpdate.update(context);
			}
		}
	}
	
	
}
