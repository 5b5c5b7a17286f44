/*
 * Acts as a fake transport for the mobile API. execute takes the operation name from the part of
 * the connection URL after the first "/json/", waits one second, and returns the string from the
 * MockWebServices method with that name. Methods are found by reflection, ignoring case, so an
 * operation is added by declaring a matching method there. MockWebServices.setInstance must have
 * run before any call.
 */
package com.tordaria.ingosdk.android.mock;

import com.tordaria.ingosdk.android.util.RegexUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLConnection;

public final class MockSpykeMobileAPI {

    private static MockSpykeMobileAPI instance;
    private static final Object lock = new Object();
    /**
     * Group 1 holds everything after the first "/json/"; for example ".../json/GetCustomerProfile"
     * gives "GetCustomerProfile", and a query string would be kept as part of the name.
     */
    private static final String methodNameRegexPattern = "^.*?/json/(.*?)$";

    public static MockSpykeMobileAPI getInstance() {
        synchronized(lock) {
            if(instance == null) {
                instance = new MockSpykeMobileAPI();
            }

            return instance;
        }
    }

    private MockSpykeMobileAPI() {

    }

    public String execute(final URLConnection urlConnection, final Object request) {
        final String methodName = getMethodNameFromHttpPost(urlConnection);
        try {
            // mock network activity
            Thread.sleep(1000);

            return invokeWebServiceMethod(methodName, request);
        } catch (final Exception e) {
            // Any failure reaches the caller as a RuntimeException naming the exception class and
            // the operation: an unknown name, a null MockWebServices instance, or an exception
            // thrown inside the mock.
            throw new RuntimeException(e.getClass() + " occurred while invoking " + methodName, e);
        }
    }

    private String getMethodNameFromHttpPost(final URLConnection urlConnection) {
        final String url = urlConnection.getURL().toString();
        final String methodName = RegexUtil.findValue(url, methodNameRegexPattern, 1);
        return methodName;
    }

    private String invokeWebServiceMethod(final String methodName, final Object request)
                throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

        final Method[] methods = MockWebServices.class.getDeclaredMethods();
        for (final Method method : methods) {
            // The first declared method whose name matches, ignoring case, is called with the
            // request as its only argument.
            if (method.getName().equalsIgnoreCase(methodName)) {
                return (String) method.invoke(MockWebServices.getInstance(), request);
            }
        }

        throw new IllegalArgumentException(methodName + " is not valid!");
    }
}
