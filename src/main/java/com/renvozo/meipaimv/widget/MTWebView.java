/*
 * Sets up the web view used to show in-app pages. The static initConfig prepares the shared
 * CommonWebView environment, adds one extra host to the allowed list and turns logging on only for
 * alpha or internal builds, so it applies to every instance. Each instance hides both scrollbars
 * and turns off saving images on long press.
 */
package com.renvozo.meipaimv.widget;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renvozo.meipaimv.api.config.ApiConfig;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.webview.core.CommonWebView;

import java.util.ArrayList;

/**
 * 内置 webView，主要用于一些 h5 页面的显示。基于 CommonWebView ，并作一些配置
 */
public class MTWebView extends CommonWebView {

    public MTWebView( Context context ) {
        this( context, null );
        init();
    }

    public MTWebView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init();
    }

    public static void initConfig(Application application) {
        CommonWebView.initEnvironment(application);

        //-----------------------------------------------------------------
        // 额外的 host 白名单
        ArrayList<String> whiteList = new ArrayList<>();
        whiteList.add("h5.example");
        CommonWebView.setExtraHostWhiteList(whiteList);
        //-----------------------------------------------------------------

        CommonWebView.setWriteLog(ApplicationConfigure.isAlphaOrInternal());
    }

    /**
     * 销毁本webView，并将其从父布局中移除
     */
    @Override
    public void destroy() {
        removeAllViews();
        // Removing itself from the parent before the base destroy leaves no layout holding a
        // destroyed web view.
        ViewGroup parent = ( ViewGroup )getParent();
        if (parent != null) {
            parent.removeView( this );
        }

        super.destroy();
    }

    /**
     * 根据语言，返回web页面使用的语言
     */
    @Override
    public String getWebLanguage(){
        // The page language follows the language in the API configuration.
        return ApiConfig.getLanguage();
    }

    public void init(){
        setHorizontalScrollBarEnabled( false ); // 禁止横向的滚动条
        setVerticalScrollBarEnabled( false );   // 禁止竖向的滚动条
        setIsCanSaveImageOnLongPress( false );  // 防止长按保存图片
    }
}
