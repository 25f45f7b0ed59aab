/*
 * Keeps instances in a static map keyed by class, so the same class always yields the same object
 * for the life of the process.
 */
package service;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one shared instance of each class, made on first use.
 */
public class ServiceLocator {

    private static final Map<Class<?>, Object> instances = new HashMap<>();

    /**
     * The method is synchronized, so two threads can't both build an instance. The class needs a
     * no-argument constructor, or this throws IllegalStateException.
     */
    public static synchronized <T> T get(Class<T> klass) {
        Object instance = instances.get(klass);
        if (instance == null) {
            try {
                instance = klass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            instances.put(klass, instance);
        }
        return klass.cast(instance);
    }
}
