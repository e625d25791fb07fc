/*
 * Adapts a bound four-argument function reference to Function4. invoke finds the public method on
 * the bound receiver that has the reference's name and four parameters, then calls it by
 * reflection.
 */
package app.viewmodel;

import bridge.NoArgReference;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.FunctionReferenceImpl;

public class FourArgReference extends FunctionReferenceImpl implements Function4 {
   public FourArgReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int syntheticFlags) {
      super(arity, receiver, owner, name, signature, flags);
   }

   @Override
   public final Object invoke(Object first, Object second, Object third, Object fourth) {
      return NoArgReference.call(this, first, second, third, fourth);
   }
}
