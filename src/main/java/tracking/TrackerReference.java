/*
 * Adapts a bound three-argument function reference to Function3, calling the receiver's public
 * method with the reference's name and three parameters through the shared reflective call.
 */
package tracking;

import bridge.NoArgReference;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;

public class TrackerReference extends FunctionReferenceImpl implements Function3 {
   public TrackerReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int syntheticFlags) {
      super(arity, receiver, owner, name, signature, flags);
   }

   @Override
   public final Object invoke(Object first, Object second, Object third) {
      return NoArgReference.call(this, first, second, third);
   }
}
