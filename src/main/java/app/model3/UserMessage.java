/*
 * Serializable user message filled from JSON. Equality and hash code use only msgId.
 * timeComparator orders messages newest first by their numeric time string.
 */
package app.model3;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

public class UserMessage implements Serializable{
	private static final long serialVersionUID = 6268107586543708558L;
	/**
	 * 消息类型：无
	 */
	public static final int MSG_TYPE_NONE = 0;
	/**
	 * 消息类型： 纯文本
	 */
	public static final int MSG_TYPE_TEXT = 1;
	/**
	 * 消息类型：文档推荐
	 */
	public static final int MSG_TYPE_DOCUMENT_RECOMMEND = 2;
	/**
	 * 消息类型：plus折扣
	 */
	public static final int MSG_TYPE_PLUS_PRODUCT_DISCOUNT = 3;
	/**
	 * 消息类型：plus优惠券过期
	 */
	public static final int MSG_TYPE_PLUS_COUPON_EXPIRY = 4;
	
	
	/**
	 * 消息ID为0时，表无效的消息
	 */
	public static final int MSG_ID_NONE = 0;
	
	public String userId;
	public String title;
	public String content;
	public String time;
	public long msgId;
	public int msgType;
	public String imgUrl;	//消息带的图片
	public String documentId; 
	/**
	 * Not read from JSON. fillObject leaves it as it is.
	 */
	public boolean read = false;
	/**
	 * Parses each time as a long. An empty or unparsable value falls back to the current time, so
	 * such a message sorts as about the newest. Larger times come first: comparing 200 with 100
	 * returns -1.
	 */
	public static Comparator<UserMessage> timeComparator = new Comparator<UserMessage>() {
		@Override
		public int compare(UserMessage object1, UserMessage object2) {
			long time1 = System.currentTimeMillis();
			long time2 = System.currentTimeMillis();
			try {
				if (!TextUtils.isEmpty(object1.time)) {
					time1 = Long.parseLong(object1.time);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(object2.time)) {
					time2 = Long.parseLong(object2.time);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return time1 > time2 ? -1 : (time1 == time2 ? 0 : 1);
		}
	};
	@Override
	public boolean equals(Object o) {
		return o instanceof UserMessage && (this.msgId == ((UserMessage) o).msgId);
	}
	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the same way Long.hashCode does. This keeps it
		// consistent with equals.
		return (int) (msgId ^ (msgId >>> 32));
	}
	public void fillObject(JSONObject json){
		if(json==null) {
			return;
		}
		 title = json.optString("title", "");
		 content = json.optString("content", "");
		 time = json.optString("time","");
		 // msgId is 0 when absent, which equals MSG_ID_NONE.
		 msgId = json.optLong("msg_id", 0);
		 msgType = json.optInt("msg_type", 0);
		 imgUrl = json.optString("img_url","");
		 documentId = json.optString("document_id","");
	}
}
