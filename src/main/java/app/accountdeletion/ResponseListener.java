package app.accountdeletion;

import com.android.volley.Response;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.deleteaccount.DeleteAccountActivity;

import timber.log.Timber;

/**
 * Receives the server's answer to a DeleteAccountRequest and tells the user it was received.
 */
public final class ResponseListener implements Response.Listener<String> {
    private final DeleteAccountActivity activity;

    public ResponseListener(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // The reply body is only logged; every reply shows the same requested message, whatever it
        // says.
        Timber.d("Account deletion response: " + response);
        activity.showResult(activity.getString(R.string.delete_account_requested));
    }
}
