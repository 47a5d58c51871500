/*
 * Single-method callback that hands the affected Dialog to its implementer.
 */
package com.garretor.interfaces;

import android.app.Dialog;

public interface OnDialogClickListener {
    void onPositiveClick(Dialog dialog);
}
