/*
 * Checks PrivacyChecker.check against the agreed policy version stored by SystemState. With
 * nothing stored, or with a version other than PrivacyChecker.CURRENT_POLICY stored, the checker
 * asks the user to agree to the current policy. Only the current version lets the check pass.
 */
package privacy;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import system.SystemState;
import util.AppContext;

/** The start's consent rule: the splash goes on only once the current policy is agreed to. */
@RunWith(RobolectricTestRunner.class)
public class ShelfPrivacyConsentTest {

    /**
     * Overwritten by each callback, so it always holds the outcome of the most recent check.
     */
    private String outcome;

    private final PrivacyChecker.CheckCallback recorder = new PrivacyChecker.CheckCallback() {
        @Override
        public void onPassed() {
            outcome = "passed";
        }

        @Override
        public void onSkipped() {
            outcome = "skipped";
        }

        @Override
        public void onForceAgree(String policy) {
            outcome = "agree " + policy;
        }
    };

    @Before
    public void appContext() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void asksUntilTheCurrentPolicyIsAgreed() {
        // Nothing has been agreed yet, so the user is asked to agree to the current policy.
        PrivacyChecker.check(recorder);
        assertEquals("agree " + PrivacyChecker.CURRENT_POLICY, outcome);

        SystemState.saveAgreedPolicy("0");
        PrivacyChecker.check(recorder);
        assertEquals("an older policy must be agreed again", "agree " + PrivacyChecker.CURRENT_POLICY, outcome);

        // Saving the current version is what makes the next check pass.
        SystemState.saveAgreedPolicy(PrivacyChecker.CURRENT_POLICY);
        PrivacyChecker.check(recorder);
        assertEquals("passed", outcome);
    }
}
