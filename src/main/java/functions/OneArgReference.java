/*
 * Adapts a bound one-argument function reference to Function1, forwarding each call to the
 * receiver's public method that has the same name and a single parameter.
 */
package functions;

import bridge.NoArgReference;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public class OneArgReference extends FunctionReferenceImpl implements Function1 {
   public OneArgReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int syntheticFlags, int index) {
      super(arity, receiver, owner, name, signature, flags);
   }

   @Override
   public final Object invoke(Object first) {
      return NoArgReference.call(this, first);
   }
}
