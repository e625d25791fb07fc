/*
 * Immutable description of a component. It holds a name, the types it provides and depends on,
 * instantiation and kind codes, the events it publishes, and the factory that ComponentFactory
 * invokes with a container to create it.
 */
package components;

import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class ComponentSpec {
   public final String name;
   public final Set providedTypes;
   public final Set dependencies;
   public final int instantiation;
   public final int kind;
   public final Function1 factory;
   public final Set publishedEvents;

   public ComponentSpec(String name, Set providedTypes, Set dependencies, int instantiation, int kind, Function1 factory, Set publishedEvents) {
      this.name = name;
      this.providedTypes = providedTypes;
      this.dependencies = dependencies;
      this.instantiation = instantiation;
      this.kind = kind;
      this.factory = factory;
      this.publishedEvents = publishedEvents;
   }
}
