/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, under a key rebuilt from a
 * fixed string on each call. encrypt puts the cipher's IV in front of the ciphertext and
 * Base64-encodes both, and decrypt splits that layout back apart.
 */
package com.cynonia.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clase para cifrar parametes o propiedades de conexion, etc
 */
public class Encrypter {
	private static final String encType = "AES/CBC/PKCS5padding";

	private static SecretKey generateKey() throws Exception {
		String myKey = "CHANGE_ME_KEY_16";
		SecretKey aesKey = new SecretKeySpec(
				myKey.getBytes(StandardCharsets.UTF_8), "AES");
		return aesKey;
	}
	
    /**
    * Metodo para cifrar parametros. Utiliza AES/CBC
    * @param Data String - parametro a cifrar
    */
	public static String encrypt(String Data) throws Exception {
		SecretKey key = generateKey();
		Cipher c = Cipher.getInstance(encType);
		// No IV is passed, so the provider generates one, and decrypt can only recover it from the
		// output.
		c.init(Cipher.ENCRYPT_MODE, key);
		byte[] encVal = c.doFinal(Data.getBytes(StandardCharsets.UTF_8));
		// The layout is the 16-byte IV followed by the ciphertext. For example, 5 input bytes pad
		// to 16, giving 32 bytes and 44 Base64 characters.
		byte[] result = new byte[c.getIV().length + encVal.length];
		System.arraycopy(c.getIV(), 0, result, 0, c.getIV().length);
		System.arraycopy(encVal, 0, result, c.getIV().length, encVal.length);
		return new String(Base64.getEncoder().encode(result),StandardCharsets.UTF_8);
	}

    /**
    * Metodo para decifrar parametros. Utiliza AES/CBC
    * @param encryptedData String - parametro cifrado
    */
	public static String decrypt(String encryptedData) {
		try {
			SecretKey key = generateKey();
			Cipher c = Cipher.getInstance(encType);
			byte[] value = Base64.getDecoder().decode(encryptedData);
			byte[] iv = new byte[16];
			System.arraycopy(value, 0, iv, 0, iv.length);
			// Input shorter than 16 bytes makes this size negative, which throws and ends at the
			// empty-string return.
			byte[] decordedValue = new byte[value.length - 16];

			for (int i = (0 + iv.length); i < value.length; i++) {
				decordedValue[i - iv.length] = value[i];
			}
			c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] decValue = c.doFinal(decordedValue);
			return new String(decValue,StandardCharsets.UTF_8);
		} catch (Exception ex) {
		}
		// This line is reached only when a step throws, such as bad Base64, a wrong IV or bad
		// padding.
		return "";
	}
}
