/* Stand-in for the HMS agent's get-token handler. */
package com.huawei.android.hms.agent.a.a;

import com.huawei.hms.support.api.push.TokenResult;

public interface a_2 {
    void onResult(int rst, TokenResult tokenResult);
}
