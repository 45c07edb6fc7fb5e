// Stand-in for the maker's configuration library: holder of the program's configuration cache.
package com.dalnelin.config;

/**
 * Only stores the instance; it is set during static initialisation, before anything is loaded.
 */
public final class DefaultSysConfig {
    private static SystemConfigurationCache instance_;

    private DefaultSysConfig() {
    }

    public static synchronized void setInstance(SystemConfigurationCache c) {
        instance_ = c;
    }

    public static synchronized SystemConfigurationCache getInstance() {
        return instance_;
    }
}
