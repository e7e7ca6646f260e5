package kotlin.n;

class f extends e {
  public static int a(int value, int minimumValue) {
    if (value < minimumValue)
      return minimumValue; 
    return value;
  }
  
  public static int a(int value, int minimumValue, int maximumValue) {
    if (minimumValue <= maximumValue) {
      if (value < minimumValue) {
        value = minimumValue;
      } else if (value > maximumValue) {
        value = maximumValue;
      } 
      return value;
    } 
    throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
  }
  
  public static int b(int value, int maximumValue) {
    if (value > maximumValue)
      return maximumValue; 
    return value;
  }
  
  public static a c(int from, int to) {
    return a.f.a(from, to, -1);
  }
  
  public static c_2 d(int start, int end) {
    if (end <= Integer.MIN_VALUE)
      return c_2.h.a(); 
    return new c_2(start, end - 1);
  }
}
