package com.renvozo.meipaimv.glide.webp.frame;

/**
 * webp动图的标记接口
 *
 */
public interface WebpFrameToken {
}
