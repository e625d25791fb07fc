/*
 * Turns a ComponentSpec into a Function1 from container to instance; the trace label is the
 * separately passed name, not the spec's.
 */
package factory;

import android.os.Trace;

import components.ComponentSpec;

import kotlin.jvm.functions.Function1;

/** Creates through the component's own factory inside a trace section named after the component. */
public final class ComponentFactory implements Function1 {
   public final String name;
   public final ComponentSpec component;

   public ComponentFactory(int label, String name, ComponentSpec component) {
      this.name = name;
      this.component = component;
   }

   @Override
   public final Object invoke(Object container) {
      Trace.beginSection(this.name);
      try {
         return this.component.factory.invoke(container);
      } finally {
         // Ending the section in finally keeps begin and end paired even when the factory throws;
         // an unmatched begin would leave the section open on this thread.
         Trace.endSection();
      }
   }
}
