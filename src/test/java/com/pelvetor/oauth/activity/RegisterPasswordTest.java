/*
 * Clicks register with three passwords in turn and reads the latest toast each time, so each
 * refusal must come from a different password rule.
 */
package com.pelvetor.oauth.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The register screen's password rules: each refusal names its rule, and "abc123" passes them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPasswordTest {

    @Test
    public void eachRuleSaysWhatIsWrongAndAbc123Passes() {
        // A phone number is entered first so a phone check does not speak before the password
        // rules.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_register_by_phone_phone_number)).setText("13900000000");
        EditText password = register.findViewById(R.id.et_register_by_phone_password);

        // Three characters fall below the six-character minimum.
        password.setText("abc");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("密码长度为6到16位", ShadowToast.getTextOfLatestToast());

        // Seven characters fit the length rule, so only the space can trigger the
        // letters-and-digits refusal.
        password.setText("abc 123");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("密码只能包含字母和数字", ShadowToast.getTextOfLatestToast());

        password.setText("abc123");
        register.findViewById(R.id.btn_register).performClick();
        // The password is accepted: the next check, the missing SMS code, speaks.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }
}
