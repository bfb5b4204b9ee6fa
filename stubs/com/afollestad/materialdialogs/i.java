package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the material dialogs library's dialog builder, under the shrunk name that
 * MainActivity calls; it builds and shows a framework AlertDialog.
 */
public class i {
    private final AlertDialog.Builder builder;

    public i(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    // Title
    public i a(int title) {
        builder.setTitle(title);
        return this;
    }

    // Content
    public i b(int content) {
        builder.setMessage(content);
        return this;
    }

    // Positive button text
    public i c(int text) {
        builder.setPositiveButton(text, null);
        return this;
    }

    // Shows the dialog
    public AlertDialog a() {
        return builder.show();
    }
}
