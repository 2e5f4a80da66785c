package com.renvozo.meipaimv.glide.lifecycle;

public interface GlideAware {
}
