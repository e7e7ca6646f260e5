package kotlin.n;

public final class d_2 extends f {
  public static final int a(int value, int minimumValue) {
    return f.a(value, minimumValue);
  }
  
  public static final int a(int value, int minimumValue, int maximumValue) {
    return f.a(value, minimumValue, maximumValue);
  }
  
  public static final int b(int value, int maximumValue) {
    return f.b(value, maximumValue);
  }
  
  public static final a c(int from, int to) {
    return f.c(from, to);
  }
  
  public static final c_2 d(int start, int end) {
    return f.d(start, end);
  }
}
