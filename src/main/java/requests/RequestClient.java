package requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/** GET requests of the app's APIs through Volley; the answer goes to the listener. */
public final class RequestClient {

    /**
     * Errors are only logged, so the listener hears nothing when a request fails.
     */
    public void fetch(Context context, String url, Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener,
                error -> Log.e("RequestClient", "request failed: " + url, error));
        // Each call builds and starts a new queue; the application context keeps it from holding
        // the calling activity.
        Volley.newRequestQueue(context.getApplicationContext()).add(request);
    }
}
