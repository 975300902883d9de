/*
 * Handler that only keeps the Context passed to its constructor and adds no message handling of
 * its own.
 */
package com.ralvator.view;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
    Context context;

    public CycleViewPagerHandler(Context context) {
        this.context = context;
    }

}
