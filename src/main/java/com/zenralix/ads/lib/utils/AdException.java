package com.zenralix.ads.lib.utils;

/**
 * An ad policy or ad load failure; code tells the kind (10000 network, 20000 policy or load).
 */
public class AdException extends RuntimeException {
    public final int code;

    public AdException(String message) {
        this(message, 0);
    }

    public AdException(String message, int code) {
        super(message);
        this.code = code;
    }
}
