/*
 * Adapts a bound two-argument function reference to Function2; each invoke reflectively calls the
 * receiver's public method that has the reference's name and two parameters.
 */
package references;

import bridge.NoArgReference;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public class TwoArgReference extends FunctionReferenceImpl implements Function2 {
   public TwoArgReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int syntheticFlags, int index) {
      super(arity, receiver, owner, name, signature, flags);
   }

   @Override
   public final Object invoke(Object first, Object second) {
      return NoArgReference.call(this, first, second);
   }
}
