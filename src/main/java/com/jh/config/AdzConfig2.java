package com.jh.config;

/**
 * An ad zone as AdapterRegistry holds it, keyed by its type ("BANNER", "SPLASH", ...).
 */
public class AdzConfig2 extends PlatformConfig {
}
