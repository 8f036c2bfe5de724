package com.jh.config;

/**
 * A zone whose platforms the helpers look through at start, as PpsAdHelper does for the splash.
 */
public class AdPlatConfig2 extends AdzConfig2 {
}
