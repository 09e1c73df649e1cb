/*
 * Returns a new, empty Properties object on every call, so no two callers share one instance.
 */
package config;

import java.util.Properties;

/**
 * Makes the configuration that GameActivity.initServices registers. No setting is read from it,
 * so it starts empty.
 */
public class ConfigFactory {

    public static Properties create() {
        return new Properties();
    }
}
