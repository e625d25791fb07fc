// Stand-in for a measurement flag: get() gives its key's setting from g1_2, else its default.
package com.google.android.gms.internal.measurement;

public final class i1_2 {
   public static final i1_2 a = new i1_2(null, null);

   private final Object defaultValue;
   private final String key;

   private i1_2(Object defaultValue, String key) {
      this.defaultValue = defaultValue;
      this.key = key;
   }

   public i1_2 g(int type, Object defaultValue, String key) {
      return new i1_2(defaultValue, key);
   }

   public Object get() {
      String value = g1_2.m.get().getProperty(this.key);
      if (value == null) {
         return this.defaultValue;
      }
      return this.defaultValue instanceof Long ? (Object) Long.valueOf(value) : value;
   }
}
