/*
 * A bound service whose binder answers every transaction the same way, whatever the code. It
 * echoes the first int from the request, then writes the "openudid" string from the
 * "openudid_prefs" preferences, or null when unset.
 */
package com.pelvetor.comtools;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return new Binder() {
      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        SharedPreferences preferences = getSharedPreferences("openudid_prefs", MODE_PRIVATE);
        reply.writeInt(data.readInt());
        reply.writeString(preferences.getString("openudid", null));
        return true;
      }
    };
  }
}
