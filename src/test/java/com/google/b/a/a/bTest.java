package com.google.b.a.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.b.a.i;

import org.junit.Test;

/** The phone-number matcher, through b.a() and its a(text, description, allowPrefixMatch). */
public class bTest {

    private final a_2 matcher = b.a();

    @Test
    public void matchesWholeTextOrItsStartWhenPrefixAllowed() {
        i.d mobile = new i.d("[6-9]\\d{9}");

        assertTrue(matcher.a("9876543210", mobile, false));
        assertTrue(matcher.a("9876543210", mobile, true));
        assertFalse(matcher.a("98765432101", mobile, false));
        assertTrue(matcher.a("98765432101", mobile, true));
        assertFalse(matcher.a("5876543210", mobile, true));
        assertFalse(matcher.a("x9876543210", mobile, true));
    }

    @Test
    public void emptyPatternMatchesNothing() {
        i.d empty = new i.d("");

        assertFalse(matcher.a("", empty, false));
        assertFalse(matcher.a("9876543210", empty, true));
    }
}
