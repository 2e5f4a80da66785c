package com.renvozo.meipaimv.community.push;

/**
 * Groups the push types that open the same page: 6 new fans, 9 and 13 mentions, 7 and 10
 * comments, 8 and 11 likes.
 */
public class PushTypeChecker {
    public static boolean isType6(int type) {
        return type == 6;
    }

    public static boolean isType9Or13(int type) {
        return type == 9 || type == 13;
    }

    public static boolean isType7Or10(int type) {
        return type == 7 || type == 10;
    }

    public static boolean isType8Or11(int type) {
        return type == 8 || type == 11;
    }
}
