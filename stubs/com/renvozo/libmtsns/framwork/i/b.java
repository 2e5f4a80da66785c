/* Stand-in for the share library's platform listener: state change, result, progress of an action. */
package com.renvozo.libmtsns.framwork.i;

public interface b {
    void a(a_2 platform, int action);

    void a(a_2 platform, int action, com.renvozo.libmtsns.framwork.b.b result, Object... others);

    void a(a_2 platform, int action, int progress);
}
