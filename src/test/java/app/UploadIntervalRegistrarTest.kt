/*
 * Tests UploadIntervalRegistrar. debugUploadInterval reads the
 * measurement.upload.debug_upload_interval system property and falls back to 1000. wrapComponents
 * keeps a registrar's components in the same count and order. Each named component gets a
 * ComponentFactory that carries its name, still delegates to the original factory and keeps the
 * same provided types.
 */
package app

import com.google.firebase.components.ComponentRegistrar
import components.ComponentSpec
import factory.ComponentFactory
import measurement.components.UploadIntervalRegistrar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UploadIntervalRegistrarTest {
    private val key = "measurement.upload.debug_upload_interval"

    @Test
    fun debugUploadIntervalIsTheFlagOrItsDefault() {
        assertEquals(1000L, UploadIntervalRegistrar.INSTANCE.debugUploadInterval)
        System.setProperty(key, "250")
        assertEquals(250L, UploadIntervalRegistrar.INSTANCE.debugUploadInterval)
        // The property is cleared so that later tests see the default of 1000 again.
        System.clearProperty(key)
    }

    @Test
    fun wrapComponentsKeepsCountAndOrderAndNamesTheFactories() {
        fun spec(name: String?) = ComponentSpec(name, setOf(name), emptySet<Any>(), 1, 0, { container: Any? -> "$name from $container" }, emptySet<Any>())
        val specs = listOf(spec("first"), spec(null), spec("third"))
        val wrapped = UploadIntervalRegistrar.INSTANCE.wrapComponents(ComponentRegistrar { specs }).map { it as ComponentSpec }
        assertEquals(listOf("first", null, "third"), wrapped.map { it.name })
        // A component with a null name passes through as the very same object, without a wrapper.
        assertSame(specs[1], wrapped[1])
        assertEquals("third", (wrapped[2].factory as ComponentFactory).name)
        // The wrapped factory still calls the original, which formats its name with the container
        // it receives.
        assertEquals("first from c", wrapped[0].factory.invoke("c"))
        assertSame(specs[0].providedTypes, wrapped[0].providedTypes)
    }
}
