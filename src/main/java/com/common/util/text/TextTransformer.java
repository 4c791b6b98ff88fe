package com.common.util.text;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Shapes Arabic text with the given ArabicShaping options (8 = letters to presentation forms).
 */
public final class TextTransformer {

  private final int options;

  public TextTransformer(int options) {
    this.options = options;
  }

  public String transform(String text) throws ServiceException {
    try {
      return new ArabicShaping(options).shape(text);
    } catch (ArabicShapingException e) {
      throw new ServiceException(e.getMessage());
    }
  }
}
