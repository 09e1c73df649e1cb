/*
 * Creates one shared registry on first use and appends each registered service to its list.
 * getInstance locks on the class and register locks on the instance, so concurrent callers share
 * one registry and one list.
 */
package services;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the services registered at start-up; one instance for the process.
 */
public class ServiceRegistry {

    private static ServiceRegistry instance;
    private final List<Object> services = new ArrayList<>();

    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    public synchronized void register(Object service) {
        this.services.add(service);
    }
}
