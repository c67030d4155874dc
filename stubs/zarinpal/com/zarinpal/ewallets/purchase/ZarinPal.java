/*
 * Stand-in for the ZarinPal purchase SDK, a billing service that can't be had here. It is not the
 * real gateway: startPayment hands back an intent that returns straight to the request's callback
 * URL marked unpaid (Status=NOK), and verificationPayment answers paid only for a URI whose Status
 * is OK, which only a test's own URI says.
 */
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class ZarinPal {

    private static final AtomicLong refIds = new AtomicLong(100000);

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        String authority = UUID.randomUUID().toString();
        request.setAuthority(authority);
        Uri back = Uri.parse(request.getCallbackURL()).buildUpon()
                .appendQueryParameter("Authority", authority)
                .appendQueryParameter("Status", "NOK")
                .build();
        listener.onCallbackResultPaymentRequest(100, authority, back, new Intent(Intent.ACTION_VIEW, back));
    }

    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        if (uri == null) {
            return;
        }
        PaymentRequest request = new PaymentRequest();
        request.setAuthority(uri.getQueryParameter("Authority"));
        if ("OK".equals(uri.getQueryParameter("Status"))) {
            listener.onCallbackResultVerificationPayment(true, "" + refIds.incrementAndGet(), request);
        } else {
            listener.onCallbackResultVerificationPayment(false, null, request);
        }
    }
}
