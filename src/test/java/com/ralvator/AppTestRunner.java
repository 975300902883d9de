/*
 * Runs tests under Robolectric with two changes. Classes in com.ralvator.server are left to the
 * parent class loader instead of each test's sandbox. After every test, TestSupport.settle is
 * called inside that test's sandbox before Robolectric's own afterTest runs.
 */
package com.ralvator;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with the backend stand-in left to the JVM's own class loader, so that every test shares one. */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** After each test, its screens' worker threads answer before the next test starts. */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // TestSupport is loaded through the test method's own class loader, so settle runs on
            // the sandbox copy the test used and not on a separate copy from this runner's loader.
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("com.ralvator.TestSupport")
                    .getMethod("settle").invoke(null);
        } catch (ReflectiveOperationException e) {
            // A missing class or method fails here, and so does an exception thrown inside settle,
            // which arrives wrapped in InvocationTargetException.
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage leaves these classes to the JVM loader, so their static state lasts
        // across tests.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.ralvator.server").build();
    }
}
