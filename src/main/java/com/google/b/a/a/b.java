package com.google.b.a.a;

import com.google.b.a.i;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An {@link a_2} that matches against regular expressions while caching the
 * compiled regular expressions.
 */
public final class b implements a_2 {

  /**
   * Built with room for 100 compiled patterns, fixed at construction.
   */
  private final c a;

  private b() {
    // Maximum number of regexes to cache.
    int maxCachedRegexes = 100;
    a = new c(maxCachedRegexes);
  }

  /**
   * Returns a matcher instance that uses regular expressions for matching,
   * while caching the compiled patterns for re-use.
   */
  public static a_2 a() {
    return new b();
  }

  private static boolean a(CharSequence text, Pattern pattern, boolean allowPrefixMatch) {
    Matcher matcher = pattern.matcher(text);
    // lookingAt() anchors only at the start and matches() needs the whole text. For example,
    // pattern "ab" on "abc" passes lookingAt() but fails matches(), so the result is
    // allowPrefixMatch.
    if (!matcher.lookingAt()) {
      // The matcher doesn't match our text at all, return false.
      return false;
    }

    // The text matched at the start, return true if we matched on the full
    // text, otherwise only if a prefix match is allowed.
    return matcher.matches() || allowPrefixMatch;
  }

  @Override
  public boolean a(CharSequence text, i.d filterPattern, boolean allowPrefixMatch) {
    String patternString = filterPattern.a();
    // An empty regex matches the empty prefix of any text, so it is rejected before compiling.
    if (patternString.length() == 0) {
      // An empty pattern matches nothing.
      return false;
    }

    java.util.regex.Pattern pattern = a.a(patternString);
    return a(text, pattern, allowPrefixMatch);
  }
}
