package com.pelvetor.android.fbreader.api;

import android.os.Parcel;
import android.os.Parcelable;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public interface PluginApi {
	class ActionInfo implements Parcelable {
		private final String myId;

		public ActionInfo(String id) {
			myId = id;
		}

		public String getId() {
			return myId;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(myId);
		}

		public static final Creator<ActionInfo> CREATOR = new Creator<ActionInfo>() {
			public ActionInfo createFromParcel(Parcel parcel) {
				return new ActionInfo(parcel.readString());
			}

			public ActionInfo[] newArray(int size) {
				return new ActionInfo[size];
			}
		};
	}
}
