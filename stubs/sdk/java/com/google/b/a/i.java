// Stand-in for the phone-number library's metadata (libphonenumber's Phonemetadata, under the
// name com.google.b.a.a.b calls it): only its number description, which holds a pattern.
package com.google.b.a;

public final class i {

  /** A number description: the pattern that numbers of one kind match. */
  public static class d {

    private final String a;

    /**
     * @param pattern the regular expression numbers of this kind match
     */
    public d(String pattern) {
      this.a = pattern;
    }

    /** Returns the pattern. */
    public String a() {
      return a;
    }
  }
}
