package com.renvozo.meipaimv.event;

/**
 * 填补不能用{@link Object}做类型传递的占位Model类。
 */
public class ModelStub {
}
