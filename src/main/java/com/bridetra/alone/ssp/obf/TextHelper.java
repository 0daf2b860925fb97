/*
 * True only for a non-null string with at least one character, so a string of spaces counts as not
 * empty.
 */
package com.bridetra.alone.ssp.obf;

public class TextHelper
{
  public static boolean isNotEmpty(String text) {
    return text != null && text.length() > 0;
  }
}
