/*
 * Checks a number's text against the national-number regex of a metadata description, either as a
 * whole or as a prefix. create gives each instance its own RegexCache. matchNationalNumber takes
 * the compiled pattern from that cache and hands it to match, which decides between a full and a
 * prefix match.
 */
package com.google.i18n.phonenumbers.internal;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link MatcherApi} that matches against regular expressions while caching the
 * compiled regular expressions.
 */
public final class RegexBasedMatcher implements MatcherApi {

  /**
   * Built with room for 100 compiled patterns, fixed at construction.
   */
  private final RegexCache regexCache;

  /**
   * Private, so create is the only entry. Each call builds a fresh cache, and instances never
   * share compiled patterns.
   */
  private RegexBasedMatcher() {
    // Maximum number of regexes to cache.
    int maxCachedRegexes = 100;
    regexCache = new RegexCache(maxCachedRegexes);
  }

  /**
   * Returns a matcher instance that uses regular expressions for matching,
   * while caching the compiled patterns for re-use.
   */
  public static MatcherApi create() {
    return new RegexBasedMatcher();
  }

  private static boolean match(CharSequence text, Pattern pattern, boolean allowPrefixMatch) {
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
  public boolean matchNationalNumber(
      CharSequence text, PhoneNumberDesc filterPattern, boolean allowPrefixMatch) {
    String patternString = filterPattern.getNationalNumberPattern();
    // An empty regex matches the empty prefix of any text, so it is rejected before compiling.
    if (patternString.length() == 0) {
      // An empty pattern matches nothing.
      return false;
    }

    // The pattern comes from this instance's cache, which is kept across calls.
    Pattern pattern = regexCache.getPatternForRegex(patternString);
    return match(text, pattern, allowPrefixMatch);
  }
}
