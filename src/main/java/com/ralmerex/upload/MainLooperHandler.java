package com.ralmerex.upload;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the given looper (the main looper), to which the upload callbacks post their UI work.
 */
public class MainLooperHandler extends Handler {

    public MainLooperHandler(Looper looper) {
        super(looper);
    }
}
