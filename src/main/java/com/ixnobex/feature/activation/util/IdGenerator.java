package com.ixnobex.feature.activation.util;

import java.util.UUID;

/** Makes new local ids. */
public final class IdGenerator {
    private IdGenerator() {
    }

    /** A new random id (32 hex digits). */
    public static String newDid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
