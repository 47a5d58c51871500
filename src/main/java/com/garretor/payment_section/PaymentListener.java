package com.garretor.payment_section;

import android.app.Activity;

public interface PaymentListener {
    void onPayementFailed(Activity activity); // when the loaded URL contains "fail" or "cancel"
    void onPayementSuccess(Activity activity);  // when the loaded URL contains "success"
    void onPayementCancelByUser(Activity activity); // when the user presses back
}
