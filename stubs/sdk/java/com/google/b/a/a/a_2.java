// Stand-in for the phone-number library's matcher interface (libphonenumber's MatcherApi, under
// the name com.google.b.a.a.b calls it): tells whether a text matches a number description.
package com.google.b.a.a;

import com.google.b.a.i;

public interface a_2 {

  /**
   * Returns whether the text matches the description's pattern: the whole text, or only its
   * start when a prefix match is allowed.
   */
  boolean a(CharSequence text, i.d filterPattern, boolean allowPrefixMatch);
}
