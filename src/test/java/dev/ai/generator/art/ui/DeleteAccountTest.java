/*
 * Tests the account deletion screen with a Volley queue injected through setRequestQueue. Each
 * test supplies the network's behaviour as a lambda and can inspect the exact request that was
 * sent. On confirm, the screen must prefill the stored email, post a URL-encoded form and show a
 * dialog with the success or failure string. The success dialog's OK button leads to MainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP.
 */
package dev.ai.generator.art.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.deleteaccount.DeleteAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    /**
     * Copy-on-write, because Volley's network thread adds requests while the test thread reads
     * them.
     */
    private final List<Request<?>> sent = new CopyOnWriteArrayList<>();

    /** Opens the screen with a stored email and confirms; the server's part is played by network. */
    private DeleteAccountActivity confirm(com.android.volley.Network network) throws Exception {
        // The stored email and language must appear both in the prefilled field and in the posted
        // form's email, name and lang fields.
        RuntimeEnvironment.getApplication().getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE)
                .edit().putString("email", "ann@mail.example").putString("languageset", "de").apply();
        DeleteAccountActivity activity = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        assertEquals("ann@mail.example", ((TextView) activity.findViewById(R.id.emailText)).getText().toString());

        // NoCache sends every request to the network, and a pool of one network thread handles
        // requests one at a time. The wrapper records each request before passing it to the test's
        // network.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            sent.add(request);
            return network.performRequest(request);
        }, 1);
        // start() launches the queue's threads. The queue must be injected before the click so the
        // screen uses it rather than its own.
        queue.start();
        activity.setRequestQueue(queue);
        activity.findViewById(R.id.deleteButton).performClick();
        // Polls up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
        // that Volley's response delivery, which is posted to the main thread, reaches the
        // activity and opens the dialog.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Stopping the queue ends its threads so they do not outlive the test.
        queue.stop();
        return activity;
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.resultText)).getText().toString();
    }

    @Test
    public void confirmPostsTheFormAndTheAnswerLeadsBackToMain() throws Exception {
        DeleteAccountActivity activity = confirm(request -> new NetworkResponse("ok".getBytes(StandardCharsets.UTF_8)));

        Request<?> request = sent.get(0);
        assertEquals(Request.Method.POST, request.getMethod());
        assertEquals("https://accounts.example/user-deletion-api.php", request.getUrl());
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", request.getBodyContentType());
        Map<String, String> form = new HashMap<>();
        // Splits the body on & and URL-decodes each value; for example, lang=de maps lang to de,
        // and a %40 inside a value becomes @.
        for (String pair : new String(request.getBody(), StandardCharsets.UTF_8).split("&")) {
            form.put(pair.substring(0, pair.indexOf('=')), java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        // A TreeMap's toString lists keys in sorted order, so the comparison does not depend on
        // field order, and exactly these four fields must be present.
        assertEquals("{email=ann@mail.example, lang=de, name=ann@mail.example, package_name=photo.color.changer.editor}",
                new java.util.TreeMap<>(form).toString());

        assertEquals(activity.getString(R.string.delete_account_requested), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("dev.ai.generator.art.ui.main.MainActivity", main.getComponent().getClassName());
        // getFlags must equal CLEAR_TOP alone, so any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
    }

    @Test
    public void aFailedRequestTellsTheUser() throws Exception {
        // Throwing NoConnectionError from the network makes Volley deliver an error to the
        // request's error listener instead of a response.
        DeleteAccountActivity activity = confirm(request -> {
            throw new NoConnectionError();
        });
        assertEquals(activity.getString(R.string.delete_account_failed), dialogText());
        // The delete button must stay disabled after the failure.
        assertFalse(activity.findViewById(R.id.deleteButton).isEnabled());
    }
}
