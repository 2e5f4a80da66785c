/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package com.renvozo.meipaimv.community.mediadetail2.a;

public class EventBase {
}
