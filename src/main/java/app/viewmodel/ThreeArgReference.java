/*
 * Adapts a bound three-argument function reference to Function3. Each invoke looks up the
 * receiver's public method with the reference's name and three parameters, then calls it
 * reflectively.
 */
package app.viewmodel;

import bridge.NoArgReference;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;

public class ThreeArgReference extends FunctionReferenceImpl implements Function3 {
   public ThreeArgReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int syntheticFlags, int index) {
      super(arity, receiver, owner, name, signature, flags);
   }

   @Override
   public final Object invoke(Object first, Object second, Object third) {
      return NoArgReference.call(this, first, second, third);
   }
}
