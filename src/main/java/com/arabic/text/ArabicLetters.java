package com.arabic.text;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Arabic display shaping: turns logical Arabic letters into their contextual presentation forms
 * (and back), as the screens and the dictionaries expect.
 */
public class ArabicLetters {

	public static String reshape(String text) {
		return apply(ArabicShaping.LETTERS_SHAPE, text);
	}

	public static String shape(String text) {
		return reshape(text);
	}

	public static String convert(String text) {
		return reshape(text);
	}

	/** A single letter comes back in its isolated form. */
	public static String convertLetter(String letter) {
		return reshape(letter);
	}

	public static String toBaseForm(String letter) {
		return apply(ArabicShaping.LETTERS_UNSHAPE, letter);
	}

	private static String apply(int options, String text) {
		try {
			return new ArabicShaping(options).shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
	}
}
