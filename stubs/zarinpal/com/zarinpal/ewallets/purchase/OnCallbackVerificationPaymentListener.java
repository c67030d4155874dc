/*
 * Stand-in for the ZarinPal purchase SDK (see ZarinPal.java): the answer to verificationPayment.
 */
package com.zarinpal.ewallets.purchase;

public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
