/*
 * Decrypts a Base64 text into a UTF-8 string with password-based encryption, using the fixed
 * password and eight-byte salt held below. decrypt derives a key from the password with the
 * PBEWithMD5AndDES factory and starts a cipher of the same algorithm in decrypt mode with the salt
 * and an iteration count of 20. It then Base64-decodes the input and runs it through doFinal. No
 * state is kept between calls; each call builds its own key and cipher.
 */
package com.soldelin.zalmevio;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PbeDecryptor {
	private static final char[] password = "PBE_PASSWORD_PLACEHOLDER".toCharArray();
	private static final byte[] salt = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, };

	public static String decrypt(String desCryptoText)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
				.generateSecret(new PBEKeySpec(password));

		Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");

		pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, 20));

		// Decrypt.
		byte[] cipherTextBytes = base64Decode(desCryptoText);
		// A wrong key, damaged text or a length that is not a whole number of DES blocks makes
		// doFinal throw BadPaddingException or IllegalBlockSizeException, which reach the caller.
		String cipherText = new String(pbeCipher.doFinal(cipherTextBytes), "UTF-8");
		return cipherText;
	}

	private static byte[] base64Decode(String value) {
		return Base64.decode(value, Base64.NO_PADDING);
	}
}
