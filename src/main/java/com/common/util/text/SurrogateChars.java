package com.common.util.text;

/**
 * Utility class for dealing with surrogate pairs of chars.
 */
public final class SurrogateChars {

  public static char toHighSurrogate(int codePoint) {
    return codePoint < Character.MIN_SUPPLEMENTARY_CODE_POINT ? (char) 0
        : (char) ((codePoint >> 10) + (Character.MIN_HIGH_SURROGATE - (Character.MIN_SUPPLEMENTARY_CODE_POINT >> 10)));
  }
}
