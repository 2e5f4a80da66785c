package com.renvozo.meipaimv.web.jsbridge;

/**
 * 由 {@link JsBridgeController} 回调给外层的 WebView 状态或操作。
 */
public interface JsBridgeListener {

    /**
     * @param show  是否显示
     * @param title 标题
     */
    void onTitleChanged(boolean show, String title);

    /**
     * openapp 协议处理后的回调
     *
     * @param ext 与此链接有关的内容
     */
    void onUrlChanged(String ext);

    /**
     * 加载状态发生变化时回调
     *
     * @param show 当前状态
     */
    void onLoadingChanged(boolean show);

    void onPageFinished();

    /**
     * @param scheme 需要交给外部处理的 scheme
     */
    void onOpenAppScheme(String scheme);

    void onBackRequested();
}
