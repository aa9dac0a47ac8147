/*
 * Changes only the class loader configuration Robolectric builds for each test method and is
 * otherwise the stock RobolectricTestRunner; test classes pick it with @RunWith.
 */
package com.pellara.fingeroracle;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the project's httpclient instead of android-all's slice of org.apache.http, so
 * that DefaultHttpClient can speak https.
 */
public class HttpClientRunner extends RobolectricTestRunner {
    public HttpClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the stock configuration for this method and leaves every org.apache.http.
        // class to the normal class loader, so those classes come from the test class path,
        // uninstrumented.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // keeps its sandbox apart: the sandbox cache ignores packages
                .doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient")
                .build();
    }
}
