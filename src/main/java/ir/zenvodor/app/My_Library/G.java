/*
 * Sets up process-wide state when the app starts. onCreate stores the instance, the application
 * context and the default shared preferences in static fields that other classes read directly.
 * addToRequestQueue tags each request and sends it through a single Volley queue that is shared by
 * every caller.
 */
package ir.zenvodor.app.My_Library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The Application: holds the app's settings, its context, the screen in front and the one Volley
 * queue that every request is sent through.
 */
public class G extends Application {

    public static SharedPreferences preferences;
    public static Context context;
    public static AppCompatActivity currentActivity;
    private static G instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static G getInstance() {
        return instance;
    }

    /**
     * The queue is built lazily from the static context, so this must not be called before
     * onCreate has run. Every later call reuses that same queue. The tag lets requests sent under
     * one tag be cancelled together through Volley.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        request.setTag(tag);
        requestQueue.add(request);
    }
}
