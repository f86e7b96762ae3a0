/*
 * Signs and verifies text with SHA1-with-RSA over its UTF-8 bytes, taking keys and signatures as
 * Base64 strings. Errors are printed, not thrown: sign returns null and vertifySign returns false.
 */
package com.pelvetor.bookshop.charge.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class SignUtils {

	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	public static String sign(String content, String privateKey) {
		try {
			// Expects Base64 of a PKCS#8 private key; any other form throws and sign returns null.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature
					.getInstance(SIGN_ALGORITHMS);

			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));

			byte[] signed = signature.sign();

			return Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	public static boolean vertifySign(String content, String publicKey, String sign) {
		// Stays false when any step throws, so a malformed key or signature looks the same as a
		// mismatch.
		boolean signFlag = false;
		try
		{
			// Expects Base64 of an X.509 public key, the counterpart to the PKCS#8 key that sign
			// takes.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(keySpec);
			Signature signatureForVerify = Signature.getInstance("SHA1WithRSA");
			signatureForVerify.initVerify(pubKey);
			signatureForVerify.update(content.getBytes("UTF-8"));
			signFlag = signatureForVerify.verify(Base64.decode(sign));

		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return signFlag;

	}



}
