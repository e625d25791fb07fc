// Stand-in for the measurement flags' source: the system properties.
package com.google.android.gms.internal.measurement;

import java.util.Properties;
import java.util.function.Supplier;

public final class g1_2 {
   public static final Supplier<Properties> m = System::getProperties;
}
