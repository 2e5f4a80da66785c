/*
 * An empty public class with no fields or methods.
 */
package com.renvozo.meipaimv.community.misc;

public class PlaceholderHolder {
}
