/*
 * Handler callback that hides the soft keyboard for any message it gets, such as the delayed
 * message scheduleKeyboardHide posts.
 */
package com.meldevo.a1calc;

import android.os.Handler;
import android.os.Message;

class KeyboardHideCallback implements Handler.Callback {
    final MainActivity activity;

    KeyboardHideCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.hideKeyboard();

        return false;
    }
}
