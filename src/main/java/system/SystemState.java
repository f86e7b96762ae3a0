package system;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * App-wide state that outlives a run: the privacy policy the user has agreed to.
 */
public class SystemState {

	private static final String PREFS = "DocinSystemState";
	private static final String KEY_AGREED_POLICY = "agreedPolicy";

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The policy version the user agreed to, or "" when none. */
	public static String getAgreedPolicy() {
		return prefs().getString(KEY_AGREED_POLICY, "");
	}

	public static void saveAgreedPolicy(String policy) {
		prefs().edit().putString(KEY_AGREED_POLICY, policy).commit();
	}
}
