package com.renvozo.meipaimv.glide.lifecycle;

import com.bumptech.glide.RequestManager;

/**
 * A page (usually a fragment) whose image loads follow its own lifecycle: Glide requests for its
 * views go through its RequestManager.
 */
public interface GlideAware {

    RequestManager getRequestManager();
}
