/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. The key is built by a
 * KeyGenerator driven by a SHA1PRNG SecureRandom seeded with the caller's bytes, so decrypt needs
 * the same seed as encrypt. Ciphertext travels as Base64, and both methods return null on any
 * failure.
 */
package com.obletec.sdk.httpservice.data;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.obletec.sdk.util.Base64Codec;
import com.obletec.sdk.util.DeviceInfo;

/**
 * Description: AES加密/解密类<br>
 * 
 */
public class AesCrypto {
	private static String seed = String.valueOf(DeviceInfo.getKeyPrefix())
			+ DeviceInfo.getKeySuffix();

	/**
	 * 加密
	 * 
	 * @param content
	 *            需要加密的内容
	 * @param seed
	 *            加密种子
	 */
	public static String encrypt(String content, byte[] seed) {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");

			SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG",
					"Crypto");
			// Seeding before kgen.init makes the generated key depend on the seed bytes.
			secureRandom.setSeed(seed);
			kgen.init(128, secureRandom);

			SecretKey secretKey = kgen.generateKey();
			byte[] enCodeFormat = secretKey.getEncoded();

			SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
			cipher.init(Cipher.ENCRYPT_MODE, key);// 初始化
			// content.getBytes and new String in decrypt both use the platform default charset, so
			// both sides must share it.
			byte[] result = cipher.doFinal(content.getBytes());
			return Base64Codec.encode(result, 0, result.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密
	 * 
	 * @param content
	 *            待解密内容
	 * @param seed
	 *            解密密钥
	 */
	public static String decrypt(String content, byte[] seed) {
		String decrypt = null;

		try {
			// The input is Base64 text as produced by encrypt; wrong input or a wrong seed fails
			// in decode or doFinal, and the method then returns null.
			byte[] codeFormat = Base64Codec.decode(content);
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
			secureRandom.setSeed(seed);
			kgen.init(128, secureRandom);

			SecretKey secretKey = kgen.generateKey();
			byte[] enCodeFormat = secretKey.getEncoded();

			SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
			cipher.init(Cipher.DECRYPT_MODE, key);// 初始化
			byte[] result = cipher.doFinal(codeFormat);

			decrypt = new String(result); // 解密
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decrypt;
	}
}
