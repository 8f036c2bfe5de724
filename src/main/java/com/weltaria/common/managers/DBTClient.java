package com.weltaria.common.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one manager per type: for an interface of this package its implementation
 * com.weltaria.third.manager.&lt;Name&gt;Imp, for a class the class itself.
 */
public class DBTClient {

    private static final String IMP_PACKAGE = "com.weltaria.third.manager.";
    private static final Map<Class<?>, Object> managers = new ConcurrentHashMap<>();

    /**
     * Each type is made once, on first request, and kept for the process. The method is
     * synchronized, so two threads never build two instances.
     */
    public static synchronized <T> T getManager(Class<T> type) {
        Object manager = managers.get(type);
        if (manager == null) {
            try {
                // For example, HWAnalyticManager resolves to
                // com.weltaria.third.manager.HWAnalyticManagerImp. The chosen class is built
                // through its no-argument constructor.
                Class<?> impl = type.isInterface() ? Class.forName(IMP_PACKAGE + type.getSimpleName() + "Imp") : type;
                manager = impl.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A missing or unbuildable implementation throws; it never returns null.
                throw new IllegalStateException("no manager for " + type.getName(), e);
            }
            managers.put(type, manager);
        }
        return type.cast(manager);
    }
}
