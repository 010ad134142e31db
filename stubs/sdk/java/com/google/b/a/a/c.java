// Stand-in for the phone-number library's pattern cache (under the name com.google.b.a.a.b calls
// it): hands on to libphonenumber's RegexCache, which keeps the most recently used patterns.
package com.google.b.a.a;

import com.google.i18n.phonenumbers.internal.RegexCache;

import java.util.regex.Pattern;

public class c {

  private final RegexCache a;

  /**
   * @param size how many compiled patterns are kept
   */
  public c(int size) {
    a = new RegexCache(size);
  }

  /** Returns the compiled pattern for the regex, compiling it only when it is not cached. */
  public Pattern a(String regex) {
    return a.getPatternForRegex(regex);
  }
}
