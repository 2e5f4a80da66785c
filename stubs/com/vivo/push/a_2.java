/* Stand-in for the vivo push action listener. */
package com.vivo.push;

public interface a_2 {
    void onStateChanged(int state);
}
