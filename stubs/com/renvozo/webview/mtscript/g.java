/*
 * Stand-in for the web view SDK's bridge script. It gives the page MPJs (alias WebviewJsBridge):
 * addEventListener(name, fn), dispatchEvent(name, data), and postMessage({handler, data}) which
 * calls the listeners of that handler. The page sends scripts as
 * mtcommand://NAME?handler=HANDLER&params=JSON.
 */
package com.renvozo.webview.mtscript;

public class g {
    public static String a() {
        return "javascript:(function(){if(window.MPJs){return;}var e={};window.MPJs={"
                + "addEventListener:function(n,f){(e[n]=e[n]||[]).push(f);},"
                + "dispatchEvent:function(n,d){(e[n]||[]).forEach(function(f){f(d);});},"
                + "postMessage:function(m){window.MPJs.dispatchEvent(m.handler,m.data);}};"
                + "window.WebviewJsBridge=window.MPJs;})();";
    }
}
