/*
 * Builds the smart id by joining the local user and the stored password with "/-/" and encrypting
 * the result with AES-CBC under the class key and IV. The cipher text is Base64 encoded without
 * line breaks and then URL-encoded. decodeSmartId runs the reverse for a given key and IV, without
 * the URL step.
 */
package com.garbenor.base.utils;

import android.util.Base64;

import com.garbenor.gocom.GCApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The smart id: the signed-in account ("user/-/password") AES-encrypted (CBC) and Base64
 * encoded, which the light apps get in their address and other apps hand to the login screen.
 */
public class CharactorUtils {

	/** the key and IV the login screen decodes a smart id with */
	private static final String SMARTID_KEY = "SMARTID_KEY_HERE";
	private static final String SMARTID_IV = "SMARTID_IV_HERE_";

	/** the decoded smart id, or null when it is not one made with key and iv */
	public static String decodeSmartId(String key, String iv, String smartId) {
		try {
			// Key and IV are the strings' UTF-8 bytes, so the IV must give 16 bytes and the key
			// 16, 24 or 32; otherwise init throws and null is returned.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
			// Bad Base64 throws IllegalArgumentException, and a wrong key or broken padding throws
			// a GeneralSecurityException; both end in null.
			return new String(cipher.doFinal(Base64.decode(smartId, Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** the signed-in account's smart id, URL-encoded */
	public static String compositeSmartIdForUrlEncode() {
		String account = GCApplication.getLocalUser() + "/-/" + GCApplication.getGoComIMConfig().getPwd();
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SMARTID_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(SMARTID_IV.getBytes(StandardCharsets.UTF_8)));
			// NO_WRAP keeps the Base64 on one line so it goes into an address whole; URLEncoder
			// then escapes its "+", "/" and "=".
			String smartId = Base64.encodeToString(cipher.doFinal(account.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
			return URLEncoder.encode(smartId, "UTF-8");
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			// These failures come from the fixed algorithm, key or charset rather than from the
			// account, so they become an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
