/*
 * Turns the APK entry under a fixed block ID into channel data: the entry is read as a string,
 * parsed as a JSON object and copied into a String map. The "channel" key becomes
 * ChannelInfo.channel and all other keys become extras, while a missing entry or malformed JSON
 * yields null.
 */
package app.channel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelParser {

	public static ChannelInfo parseChannelInfo(File apkFile) {
		Map<String, String> map = readChannelMap(apkFile);
		if (map == null) {
			return null;
		}
		String channel = map.get("channel");
		// For {"channel":"a","k":"v"} this leaves extras {k=v}; without a channel key the channel
		// is null.
		map.remove("channel");
		return new ChannelInfo(channel, map);
	}
	
	public static Map<String, String> readChannelMap(File apkFile) {
		try {
			String channelJson = readChannelJson(apkFile);
			if (channelJson == null) {
				return null;
			}
			JSONObject channelObject = new JSONObject(channelJson);
			Iterator<?> keys = channelObject.keys();
			Map<String, String> map = new HashMap<>();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				map.put(key, channelObject.getString(key));
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String readChannelJson(File apkFile) {
		int blockID = 1903654775; //0x71777777
		return ApkEntryReader.readEntryString(apkFile, blockID);
	}
}
