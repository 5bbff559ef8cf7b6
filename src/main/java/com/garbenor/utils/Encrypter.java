/*
 * Produces lower-case hex MD5 digests of strings and files, and AES encryption of a string,
 * through two shared helpers: md5 supplies a fresh MessageDigest on each call, and toHex renders
 * bytes as hex. Text is encoded as UTF-8 before hashing or encrypting, so the same text gives the
 * same digest on every device.
 */
package com.garbenor.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests (lower-case hex MD5, as the server compares passwords) and the AES encryption of a
 * text.
 */
public class Encrypter {

	public static String encryptByMD5(String text) {
		return getMD5String(text);
	}

	public static String getMD5String(String text) {
		// MD5 gives 16 bytes, so the result is always 32 hex characters.
		return toHex(md5().digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** the MD5 of the file's content, or null when it cannot be read */
	public static String getFileMD5(File file) {
		// Reads in 8 KB blocks, so a large file never has to fit in memory.
		MessageDigest digest = md5();
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Reached only after a complete read; a failure part way through returns null rather than
		// a partial digest.
		return toHex(digest.digest());
	}

	/**
	 * AES-128/CBC of the content under a key made from the MD5 of key; Base64 of the random IV
	 * followed by the cipher text.
	 */
	public static String encryptByAes(String key, String content) {
		try {
			// A new random IV on each call makes two encryptions of the same text differ; the
			// first 16 decoded bytes of the result are this IV.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// MD5 of the key gives 16 bytes, so the cipher is always AES-128, whatever the length
			// of key.
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(md5().digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
					new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
			// Five bytes of content pad to 16, giving 16 + 16 = 32 bytes, which Base64 turns into
			// 44 characters.
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			// NO_WRAP keeps the result on a single line.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static MessageDigest md5() {
		try {
			// MD5 is one of the algorithms every Java platform must provide.
			return MessageDigest.getInstance("MD5");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// High nibble first; masking after the shift drops the sign, so byte 0xA5 gives "a5".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
