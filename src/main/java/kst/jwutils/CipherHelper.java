/*
 * Encrypts text with DES under an 8-character key and returns the ciphertext as uppercase hex;
 * decipher turns that hex back into bytes with hexToBytes and decrypts it with the same key.
 */
package kst.jwutils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CipherHelper {

	public static String cipher(String key, String message) throws Exception {
		// The length check counts characters, not the UTF-8 bytes that DESKeySpec reads its key
		// from.
		if (key == null || key.length() != 8)
			throw new Exception("Invalid key length - 8 bytes key needed!");

		byte[] digestOfPassword = key.getBytes("UTF8");

		DESKeySpec keySpec = new DESKeySpec(digestOfPassword);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key2 = keyFactory.generateSecret(keySpec);

		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key2);

		// Both directions use the platform default charset for the message text.
		return toHex(cipher.doFinal(message.getBytes()));
	}

	public static String decipher(String key, String message) throws Exception {
		if (key == null || key.length() != 8)
			throw new Exception("Invalid key length - 8 bytes key needed!");

		byte[] digestOfPassword = key.getBytes("UTF8");

		DESKeySpec keySpec = new DESKeySpec(digestOfPassword);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key2 = keyFactory.generateSecret(keySpec);

		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key2);

		return new String(cipher.doFinal(hexToBytes(message)));
	}
	
	/**
	 * Reads two hex digits per byte: "FF" parses to 255, whose byteValue is -1; a trailing odd
	 * digit is dropped by the division.
	 */
	private static byte[] hexToBytes(String text) {
		byte[] byteds = new byte[text.length() / 2];
		for (int pos = 0; pos < byteds.length; pos++) {
			byteds[pos] = Integer.valueOf(
					text.substring(pos * 2, (pos * 2) + 2), 16).byteValue();
		}
		return byteds;
	}

	public static String toHex(byte[] data) {
		final String HEX_CHARS = "0123456789ABCDEF";
		final StringBuffer res = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// The 0xf mask strips sign bits, so byte -1 gives index 15 twice and is written "FF".
			res.append(HEX_CHARS.charAt((data[i] >> 4) & 0xf)).append(
					HEX_CHARS.charAt(data[i] & 0xf));
		}
		return res.toString();
	}

}
