/* Stand-in for the push kit's channel ids: its own push, Huawei (6) and vivo (9). */
package com.renvozo.pushkit.sdk.info;

public enum PushChannel {
    MT_PUSH(1), HUAWEI(6), VIVO(9);

    private final int id;

    PushChannel(int id) {
        this.id = id;
    }

    /** The channel of an id; its own push for an unknown id. */
    public static PushChannel get(int id) {
        for (PushChannel channel : values()) {
            if (channel.id == id) {
                return channel;
            }
        }
        return MT_PUSH;
    }
}
