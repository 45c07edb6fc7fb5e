// Stand-in for the maker's configuration library: the error a bad configuration read or load raises.
package com.dalnelin.config;

/**
 * Unchecked, so the getters can throw it from static initialisers and constructors.
 */
public class ConfigurationException extends RuntimeException {
    public ConfigurationException(String message) {
        super(message);
    }
}
