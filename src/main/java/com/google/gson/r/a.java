package com.google.gson.r;

import com.google.gson.internal.b_2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a<T> {
   final Type b;
   final Class<? super T> a_4;
   final int c;

   /**
    * Protected, so callers create an anonymous subclass such as new a<List<String>>(){}. The type
    * argument then stays readable at runtime through the generic superclass.
    */
   protected a() {
      b = b(getClass());
      a_4 = (Class<? super T>) b_2.e(b);
      // Hash is computed once. This is valid because the type field is final.
      c = b.hashCode();
   }

   a(Type type) {
      com.google.gson.internal.a.a(type);
      b = b_2.b(type);
      a_4 = (Class<? super T>) b_2.e(b);
      c = b.hashCode();
   }

   public static <T> a<T> a(Class<T> cls) {
      return new a<>(cls);
   }

   public static a<?> a(Type type) {
      return new a<>(type);
   }

   /**
    * Reads only the first type argument of the direct superclass. A raw anonymous subclass has a
    * plain Class there and is rejected.
    */
   static Type b(Class<?> cls) {
      Type genericSuperclass = cls.getGenericSuperclass();
      if (genericSuperclass instanceof Class) {
         throw new RuntimeException("Missing type parameter.");
      }
      return b_2.b(((ParameterizedType) genericSuperclass).getActualTypeArguments()[0]);
   }

   public final Class<? super T> a() {
      return a_4;
   }

   public final Type b() {
      return b;
   }

   @Override
   public final boolean equals(Object obj) {
      // Equality depends only on the held type, not on which subclass created the token.
      return (obj instanceof a) && b_2.a(b, ((a) obj).b);
   }

   @Override
   public final int hashCode() {
      return c;
   }

   @Override
   public final String toString() {
      return b_2.h(b);
   }
}
