/*
 * Reads the debug upload interval through measurement accessors and rebuilds a registrar's
 * component list so that each named component carries a factory built from its name, keeping the
 * input order.
 */
package measurement.components;

import support.ValueProvider;

import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.i1_2;
import com.google.firebase.components.ComponentRegistrar;

import components.ComponentSpec;

import factory.ComponentFactory;

import java.util.ArrayList;
import java.util.List;

public final class UploadIntervalRegistrar implements ValueProvider {

    /**
     * Single shared instance; the class keeps no state of its own.
     */
    public static final UploadIntervalRegistrar INSTANCE = new UploadIntervalRegistrar();

    @Override
    public final Object getDebugUploadInterval() {
        g1_2.m.get();
        // Passes 9, 1000L and the interval key, then casts the fetched value to Long.
        return (Long) i1_2.a.g(9, 1000L, "measurement.upload.debug_upload_interval").get();
    }

    // Named components are rebuilt with a factory that carries their name.
    public final List wrapComponents(ComponentRegistrar componentRegistrar) {
        ArrayList result = new ArrayList();

        for (ComponentSpec component : (List<ComponentSpec>) componentRegistrar.getComponents()) {
            String name = component.name;
            // Components with a null name are added unchanged.
            if (name != null) {
                ComponentFactory namedFactory = new ComponentFactory(7, name, component);
                // Every field is copied except the factory, which the new named one replaces.
                component = new ComponentSpec(name, component.providedTypes, component.dependencies,
                        component.instantiation, component.kind, namedFactory, component.publishedEvents);
            }
            result.add(component);
        }
        return result;
    }
}
