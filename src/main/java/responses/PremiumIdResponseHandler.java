/*
 * Parses the premium products answer that Volley hands to this listener, then writes the raw text
 * and every top-level string value into the activity's package-named preferences through one
 * editor. Input that fails to parse is logged instead of thrown. Non-string values, such as
 * numbers or nested objects, get no entry of their own, but they remain inside the stored raw
 * JSON.
 */
package responses;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;

import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stores the premium products API's answer: the whole JSON as "premiumidJson" and each of its
 * string values (product ids such as "lifeTime_premiumId", prices) under its own key.
 */
public final class PremiumIdResponseHandler implements Response.Listener<String> {

    private final OnBoardingMainActivity activity;
    private final int kind;

    public PremiumIdResponseHandler(OnBoardingMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Text that is not a JSON object throws here, before the editor exists, so a bad
            // answer stores nothing and leaves the old values in place.
            JSONObject json = new JSONObject(response);
            SharedPreferences.Editor editor = activity
                    .getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString("premiumidJson", response);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                }
            }
            editor.apply();
        } catch (Exception e) {
            Log.e("premiumidVals", "bad response: " + response);
            e.printStackTrace();
        }
    }
}
