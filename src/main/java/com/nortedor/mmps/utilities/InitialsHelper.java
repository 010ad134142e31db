/*
 * Builds up to two upper-case letters from a person's name for avatar text.
 */
package com.nortedor.mmps.utilities;

/**
 * Makes the short name shown in round avatars.
 */
public class InitialsHelper {

    /**
     * The upper-case first letters of the first and the last word, e.g. "ravi  kumar singh" gives
     * "RS" and "ravi" gives "R". A null or blank name gives "".
     */
    public String getInitials(String name) {
        if (name == null)
            return "";
        // Trimming first keeps split from yielding an empty leading word, on which substring(0, 1)
        // would throw.
        String trimmed = name.trim();
        if (trimmed.isEmpty())
            return "";
        String[] words = trimmed.split("\\s+");
        String initials = words[0].substring(0, 1);
        if (words.length > 1)
            initials += words[words.length - 1].substring(0, 1);
        return initials.toUpperCase();
    }
}
