/*
 * Serializable carrier for where a scheme launch came from; FROM_PAGE_PUSH is the single bit value
 * 32 (1 << 5).
 */
package com.renvozo.meipaimv.scheme;

import java.io.Serializable;

public class SchemeParams implements Serializable {

    public static final int FROM_PAGE_PUSH = 1 << 5;

    public final int fromType;

    public SchemeParams(int fromType) {
        this.fromType = fromType;
    }
}
