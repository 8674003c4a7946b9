package com.xs.portfolio;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.server.AppServer;

/**
 * Robolectric runner that starts the app-server stand-in on a free 127.0.0.1 port before any app
 * class loads, and points persistence/Constant.HOST and the K-line chart's host at it. The server, the SMS record it shares
 * with the LeanCloud stand-in, fastjson and this runner are kept out of the sandbox, so tests and
 * app see one server and one SMS record.
 */
public class AppRunner extends RobolectricTestRunner {

    private static AppServer server;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    public static synchronized AppServer server() {
        if (server == null) {
            server = AppServer.start(0);
            System.setProperty("portfolio.host", server.host());
            System.setProperty("portfolio.kline.host", server.host());
        }
        return server;
    }

    /**
     * Before the test's app is torn down, its requests still in flight reach its screens, so that
     * no late answer lands in the next test's setup.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Class.forName(Screens.class.getName(), true, bootstrappedMethod.getDeclaringClass().getClassLoader())
                    .getMethod("quiesce").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs")
                .doNotAcquirePackage("com.alibaba.fastjson")
                .doNotAcquireClass(AppRunner.class.getName())
                .build();
    }
}
