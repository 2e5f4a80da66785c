/*
 * Stand-in for the share library's platform base class. The other apps are not installed here,
 * so every share or sign-in is answered at once with code -1006 (app not installed) and the
 * platform's message.
 */
package com.renvozo.libmtsns.framwork.i;

import android.content.Context;

import com.renvozo.libmtsns.framwork.response.SnsResponse;

public abstract class a_2 {
    public static final int NOT_INSTALLED = -1006;
    protected final Context context;
    private com.renvozo.libmtsns.framwork.i.b listener;

    protected a_2(Context context) {
        this.context = context;
    }

    /** The message shown when the platform's app is missing. */
    protected abstract String notInstalledMessage(b params);

    /** setListener */
    public void a(com.renvozo.libmtsns.framwork.i.b listener) {
        this.listener = listener;
    }

    /** share */
    public void b(b params) {
        answer(params.action, notInstalledMessage(params));
    }

    /** release: later answers reach no listener. */
    public void b() {
        listener = null;
    }

    protected void answer(int action, String message) {
        if (listener != null) {
            listener.a(this, action, new SnsResponse(NOT_INSTALLED, message));
        }
    }

    /** Parameters of a share; action is the code its answer carries. */
    public abstract static class b {
        final int action;

        protected b(int action) {
            this.action = action;
        }
    }
}
