/*
 * Base activity for the other screens. It sets the layout direction on create, wraps the context
 * for Calligraphy fonts, and records itself as G.currentActivity on every resume. It also builds
 * dialogs and sends Volley string requests whose reply text or error text is passed to a GetString
 * listener's onSuccess or onFail. Each request is sent once with a ten-second timeout and a
 * caller-given tag.
 */
package ir.zenvodor.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.zenvodor.app.Listener.GetString;
import ir.zenvodor.app.My_Library.G;

import java.util.Locale;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Enhanced extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing "en" gives a left-to-right direction, because the direction follows the locale's
        // script.
        changeToRTL("en");
    }

    public void log(String s) {
        Log.i("DEBUG", "" + s);
    }

    public void changeToRTL(String languge) {
        /* set the layout direction from the given language */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale(languge));
            // This updates the shared Resources before subclasses call setContentView after
            // super.onCreate, so their inflated layouts pick up the direction.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so code without an activity reference, such as the payment
        // dialogs, can attach to the screen now in front.
        G.currentActivity = this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any view is inflated, lets Calligraphy apply its fonts to the
        // views of every subclass.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public AlertDialog.Builder getDialog(AppCompatActivity activity) {
        return new AlertDialog.Builder(activity);
    }

    /**
     * Returned unshown and not cancelable; the caller must show it and dismiss it in every
     * callback, or it keeps blocking the screen.
     */
    public ProgressDialog getProgressDialog(AppCompatActivity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال دریافت اطلاعات...");
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * The caller picks the HTTP method; params come back from getParams, which Volley sends as the
     * form body for POST.
     */
    public void getDataFromWeb(String url, String tag, int method, final Map<String, String> params, final GetString getString) {
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                getString.onSuccess(data);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getString.onFail(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // When the server replied with an error status and a body, the body bytes are
                // decoded with the platform default charset and become the message onFail
                // receives. Errors without a response, such as timeouts, keep Volley's own
                // message.
                if (volleyError.networkResponse != null &&
                        volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                }
                return volleyError;
            }
        };
        //at the above line we change parseNetworkError because we want to see the error data was sent from web service
        // in the fail method
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 10 second timeout, no retries
        G.getInstance().addToRequestQueue(stringRequest, tag);

    }

    /**
     * This constructor sends a GET, or a POST carrying params when there are any. Without the
     * parseNetworkError override, onFail gets Volley's own message rather than the response body.
     */
    public void getDataFromWeb(String url, String tag, final Map<String, String> params, final GetString getString) {
        // A null or empty map selects GET, and anything else POST; e.g. a map holding only sid=x
        // sends a POST with sid=x as the form body.
        int method = params == null || params.isEmpty() ? Request.Method.GET : Request.Method.POST;
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                getString.onSuccess(data);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getString.onFail(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 10 second timeout, no retries
        G.getInstance().addToRequestQueue(stringRequest, tag);
    }
}
