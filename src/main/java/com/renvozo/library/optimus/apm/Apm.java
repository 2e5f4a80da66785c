package com.renvozo.library.optimus.apm;

import android.app.Application;

import com.renvozo.library.optimus.apm.log.ApmLogger;

/**
 * Application performance monitoring of the app: made once by {@link Builder}; uploads go
 * through ApmPost.
 */
public class Apm {

    /**
     * Told once an upload is answered; result is null when the answer could not be read.
     */
    public interface ApmCallback {
        void onComplete(boolean success, ApmResult result);
    }

    private final Application application;
    private boolean debug;

    private Apm(Application application) {
        this.application = application;
    }

    /**
     * Debug mode logs what is collected and sent.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        ApmLogger.debug("Apm", "debug=" + debug + " for " + application.getPackageName());
    }

    public static class Builder {
        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }

        public Apm build() {
            return new Apm(application);
        }
    }
}
