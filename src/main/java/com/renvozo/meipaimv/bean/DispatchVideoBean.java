package com.renvozo.meipaimv.bean;

/**
 * Reply of media/get_dispatch_video.json: the address to play the given video from.
 */
public class DispatchVideoBean extends BaseBean {
    public String dispatch_video;
}
