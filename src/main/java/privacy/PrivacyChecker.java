package privacy;

import android.text.TextUtils;

import system.SystemState;

/**
 * Decides at start whether the user must agree to the privacy policy before the app goes on.
 */
public class PrivacyChecker {

	/** Version of the policy text shown by ForceAgreePrivacyDialog. */
	public static final String CURRENT_POLICY = "1";

	public interface CheckCallback {
		/** The current policy was agreed to earlier. */
		void onPassed();

		/** No check is needed. */
		void onSkipped();

		/** The user must agree to this policy version before going on. */
		void onForceAgree(String policy);
	}

	public static void check(CheckCallback callback) {
		if (TextUtils.equals(SystemState.getAgreedPolicy(), CURRENT_POLICY)) {
			callback.onPassed();
		} else {
			callback.onForceAgree(CURRENT_POLICY);
		}
	}
}
