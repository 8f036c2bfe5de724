/*
 * Stand-in for AppGallery Connect core: a service a registrar offers, the type it is asked for
 * by and the class that implements it.
 */
package com.huawei.agconnect.core;

public final class Service {

    private final Class<?> type;
    private final Class<?> implementation;

    private Service(Class<?> type, Class<?> implementation) {
        this.type = type;
        this.implementation = implementation;
    }

    public Class<?> getType() {
        return type;
    }

    public Class<?> getImplementation() {
        return implementation;
    }

    public static Builder builder(Class<?> type, Class<?> implementation) {
        return new Builder(type, implementation);
    }

    public static final class Builder {
        private final Class<?> type;
        private final Class<?> implementation;

        Builder(Class<?> type, Class<?> implementation) {
            this.type = type;
            this.implementation = implementation;
        }

        public Service build() {
            return new Service(type, implementation);
        }
    }
}
