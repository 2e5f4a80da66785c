package com.renvozo.meipaimv.glide.lifecycle;

public class GlideBinder {
}
