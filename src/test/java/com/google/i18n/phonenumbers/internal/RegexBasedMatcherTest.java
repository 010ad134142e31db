/*
 * Checks how the phone-number matcher applies a national-number pattern: without a prefix
 * allowance the whole text must match, and with it only the start must.
 */
package com.google.i18n.phonenumbers.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

import org.junit.Test;

/** The phone-number matcher, through create() and matchNationalNumber(text, description, allowPrefix). */
public class RegexBasedMatcherTest {

    private final MatcherApi matcher = RegexBasedMatcher.create();

    @Test
    public void matchesWholeTextOrItsStartWhenPrefixAllowed() {
        PhoneNumberDesc mobile = new PhoneNumberDesc().setNationalNumberPattern("[6-9]\\d{9}");

        assertTrue(matcher.matchNationalNumber("9876543210", mobile, false));
        assertTrue(matcher.matchNationalNumber("9876543210", mobile, true));
        // Eleven digits fail the full match but pass with allowPrefix, since the first ten already
        // match.
        assertFalse(matcher.matchNationalNumber("98765432101", mobile, false));
        assertTrue(matcher.matchNationalNumber("98765432101", mobile, true));
        assertFalse(matcher.matchNationalNumber("5876543210", mobile, true));
        // Even with allowPrefix the match is anchored at the start, so a 5 as first digit or a
        // leading letter fails.
        assertFalse(matcher.matchNationalNumber("x9876543210", mobile, true));
    }

    @Test
    public void emptyPatternMatchesNothing() {
        // An empty pattern matches no text, not even the empty text.
        PhoneNumberDesc empty = new PhoneNumberDesc().setNationalNumberPattern("");

        assertFalse(matcher.matchNationalNumber("", empty, false));
        assertFalse(matcher.matchNationalNumber("9876543210", empty, true));
    }
}
