package com.callalin.nexonanalyticssdk;

import android.content.Context;

/**
 * The analytics package's application context. The package's front, which would set it, is not in
 * this tree (see README), so here it stays null.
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
}
