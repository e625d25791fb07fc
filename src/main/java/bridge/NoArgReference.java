/*
 * Function0 over a bound reference, plus the reflective call shared by the references of other
 * arities.
 */
package bridge;

import java.lang.reflect.Method;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.FunctionReferenceImpl;

public class NoArgReference extends FunctionReferenceImpl implements Function0 {
   public NoArgReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int syntheticFlags, int index) {
      super(arity, receiver, owner, name, signature, flags);
   }

   @Override
   public final Object invoke() {
      return call(this);
   }

   /** Calls the public method that the reference names on its bound receiver. */
   public static Object call(CallableReference reference, Object... args) {
      Object receiver = reference.getBoundReceiver();
      try {
         // Matches by name and argument count only, taking the first fitting public method,
         // inherited ones included. getMethods has no fixed order, so overloads with equal arity
         // are ambiguous.
         for (Method method : receiver.getClass().getMethods()) {
            if (method.getName().equals(reference.getName()) && method.getParameterCount() == args.length) {
               return method.invoke(receiver, args);
            }
         }
         throw new NoSuchMethodException(reference.getName());
      } catch (ReflectiveOperationException e) {
         // Exceptions thrown by the target arrive wrapped in InvocationTargetException and are
         // rethrown as IllegalStateException.
         throw new IllegalStateException(e);
      }
   }
}
