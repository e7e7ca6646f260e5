package kotlin.text;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public final class k {
  private static final int b(Iterable<? extends e> flags) {
    int union = 0;
    for (e element : flags)
      union |= ((e)element).getValue(); 
    return union;
  }
  
  public static final int a(Iterable flags) {
    return b(flags);
  }
  
  private static final kotlin.n.c_2 b(MatchResult result) {
    return kotlin.n.d_2.d(result.start(), result.end());
  }
  
  public static final kotlin.n.c_2 a(MatchResult result) {
    return b(result);
  }
  
  private static final kotlin.n.c_2 b(MatchResult result, int groupIndex) {
    return kotlin.n.d_2.d(result.start(groupIndex), result.end(groupIndex));
  }
  
  public static final kotlin.n.c_2 a(MatchResult result, int groupIndex) {
    return b(result, groupIndex);
  }
  
  private static final i b(Matcher matcher, int from, CharSequence string) {
    if (matcher.find(from))
      return new j(matcher, string); 
    return null;
  }
  
  public static final i a(Matcher matcher, int from, CharSequence string) {
    return b(matcher, from, string);
  }
  
  private static final i b(Matcher matcher, CharSequence string) {
    if (matcher.matches())
      return new j(matcher, string); 
    return null;
  }
  
  public static final i a(Matcher matcher, CharSequence string) {
    return b(matcher, string);
  }
}
