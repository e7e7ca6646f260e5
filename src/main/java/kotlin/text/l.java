package kotlin.text;

import java.io.IOException;

public final class l extends x {
  public static final boolean a(CharSequence text, CharSequence other, boolean ignoreCase, int defaultMask, Object marker) {
    return v.a(text, other, ignoreCase, defaultMask, marker);
  }
  
  public static final boolean a(CharSequence text) {
    return u.a(text);
  }
  
  public static final boolean a(String text, String prefix, boolean ignoreCase, int defaultMask, Object marker) {
    return u.a(text, prefix, ignoreCase, defaultMask, marker);
  }
  
  public static final String a(String text, String oldValue, String newValue, boolean ignoreCase, int defaultMask, Object marker) {
    return u.a(text, oldValue, newValue, ignoreCase, defaultMask, marker);
  }
  
  public static final int a(CharSequence text, char ch, int startIndex, boolean ignoreCase, int defaultMask, Object marker) {
    return v.a(text, ch, startIndex, ignoreCase, defaultMask, marker);
  }
  
  public static final int b(CharSequence text, String string, int startIndex, boolean ignoreCase, int defaultMask, Object marker) {
    return v.b(text, string, startIndex, ignoreCase, defaultMask, marker);
  }
  
  public static final CharSequence d(CharSequence text) {
    return v.d(text);
  }
  
  public static final String a(String text, char delimiter, String missingValue, int defaultMask, Object marker) {
    return v.a(text, delimiter, missingValue, defaultMask, marker);
  }
  
  public static final <T> void a(Appendable appendable, T element, kotlin.jvm.b.l<? super T, ? extends CharSequence> transform) throws IOException {
    m.a(appendable, element, transform);
  }
}
