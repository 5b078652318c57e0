/*
 * Volley calls onErrorResponse when the request fails. The error is logged through Timber, and the
 * localized delete_account_failed text is passed to the activity's showResult.
 */
package favourites;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.deleteaccount.DeleteAccountActivity;

import timber.log.Timber;

/**
 * Receives a failed DeleteAccountRequest and tells the user it could not be sent.
 */
public final class RequestErrorListener implements Response.ErrorListener {
    private final DeleteAccountActivity activity;

    public RequestErrorListener(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Timber.e(error);
        activity.showResult(activity.getString(R.string.delete_account_failed));
    }
}
