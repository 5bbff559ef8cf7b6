/*
 * Checks phone numbers given on the registration and password screens.
 */
package com.garbenor.utils;

/**
 * Checks of what the register and password screens are given.
 */
public class CommonValidator {

	/** a mainland mobile number: 11 digits starting with 1 */
	public static boolean validateMobile(String mobile) {
		// matches requires the whole string to fit, so spaces or a country prefix fail.
		return mobile != null && mobile.matches("1\\d{10}");
	}
}
