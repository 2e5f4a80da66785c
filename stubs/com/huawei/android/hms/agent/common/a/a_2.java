/* Stand-in for the HMS agent's connect handler. */
package com.huawei.android.hms.agent.common.a;

public interface a_2 {
    void onConnect(int rst);
}
