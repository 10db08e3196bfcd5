package com.elvoria;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** A listener of the given interface that writes each call, with its arguments, into a list. */
public final class ListenerRecorder {

    private ListenerRecorder() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T of(Class<T> type, List<String> events) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            events.add(args == null ? method.getName() : method.getName() + Arrays.toString(args));
            return null;
        });
    }
}
