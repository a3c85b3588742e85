package com.callalin.nexonanalyticssdk;

import android.content.Context;

/**
 * Holds the application context for the analytics package.
 */
enum NxContextManager {
    INSTANCE;

    private Context context;

    public static NxContextManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
