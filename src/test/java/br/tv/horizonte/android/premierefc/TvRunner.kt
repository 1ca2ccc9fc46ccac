package br.tv.horizonte.android.premierefc

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric as a TV: on a TV's VM ("Dalvik") Retrofit hands responses to the main thread. It
 * decides so once, from the VM name, when its Platform class loads; this loads it that way in a
 * sandbox of its own before the application starts. OkHttp, loaded later, still sees the JVM it
 * runs on.
 */
class TvRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    /** A configuration of its own, so the TV's sandbox is not one the other tests loaded Retrofit in. */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquireClass(javaClass).build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, sandbox.robolectricClassLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
