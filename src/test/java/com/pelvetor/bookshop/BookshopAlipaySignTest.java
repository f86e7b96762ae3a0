/*
 * Checks the payment signing helpers with a freshly generated RSA key pair: a signed order string
 * verifies under the matching public key, and a changed amount or a malformed signature does not.
 * It also checks that the result parser splits a braced reply into status, memo and result, and
 * rejects the reply's signature.
 */
package com.pelvetor.bookshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvetor.bookshop.charge.alipay.AlipayResult;
import com.pelvetor.bookshop.charge.alipay.SignUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookshopAlipaySignTest {

    @Test
    public void signedOrderVerifiesAndAlteredOrderDoesNot() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The keys reach SignUtils as Base64 text of their encoded forms, PKCS#8 for the private
        // key and X.509 for the public one.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String order = "partner=\"2088\"&out_trade_no=\"42\"&total_fee=\"6.00\"";

        String sign = SignUtils.sign(order, privateKey);

        assertTrue(SignUtils.vertifySign(order, publicKey, sign));
        // Changing only total_fee from 6.00 to 0.01 must break verification under the same
        // signature.
        assertFalse(SignUtils.vertifySign(order.replace("6.00", "0.01"), publicKey, sign));
        assertFalse(SignUtils.vertifySign(order, publicKey, "not base64 !"));
    }

    @Test
    public void cancelledPaymentReportsItsStatusAndFailsTheSignCheck() {
        AlipayResult result = new AlipayResult(
                "resultStatus={6001};memo={用户取消};result={partner=\"2088\"&success=\"false\"&sign=\"AAAA\"}");

        assertEquals("6001", result.getResultStatus());
        assertEquals("用户取消", result.getMemo());
        assertFalse(result.vertifyResultSign());
    }
}
