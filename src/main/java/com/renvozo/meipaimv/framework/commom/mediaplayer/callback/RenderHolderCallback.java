package com.renvozo.meipaimv.framework.commom.mediaplayer.callback;

public interface RenderHolderCallback {
}
