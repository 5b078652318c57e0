package dev.ai.generator.art.ui.deleteaccount

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.accountdeletion.ClickHandler
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import app.accountdeletion.DeleteAccountRequest
import app.accountdeletion.ResponseListener
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import dagger.hilt.android.AndroidEntryPoint
import dev.ai.generator.art.R
import favourites.RequestErrorListener
import settingsui.SettingsViewModel

/**
 * Account deletion (from Settings): lets the user enter the account's email (the stored one at
 * first), stores it and sends the deletion request on confirm, then tells the user how it went
 * and goes back to the main screen.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class DeleteAccountActivity : Hilt_DeleteAccountActivity() {

    /**
     * Settings' view model is reused here for its appPreferences, where the email is read and
     * stored.
     */
    val viewModel: SettingsViewModel by viewModels()

    /** Made with the first request. */
    var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)
        val emailText = ActivityCompat.requireViewById<TextView>(this, R.id.emailText)
        emailText.text = viewModel.appPreferences.email ?: ""
        ActivityCompat.requireViewById<Button>(this, R.id.deleteButton).setOnClickListener { button ->
            // One request per screen: the button stays off once pressed.
            button.isEnabled = false
            // The request sends the stored email, so the one entered is stored first.
            viewModel.appPreferences.email = emailText.text.toString()
            // The queue is made once and reused, so onDestroy can cancel everything it holds.
            val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
            queue.add(DeleteAccountRequest(this, ResponseListener(this), RequestErrorListener(this)))
        }
    }

    /** Shows the request's outcome; the dialog's button leads back to the main screen. */
    fun showResult(message: String) {
        val view = layoutInflater.inflate(R.layout.dialog_delete_account, null)
        ViewCompat.requireViewById<TextView>(view, R.id.resultText).text = message
        // Not cancelable: back or an outside tap cannot close it, only the OK button.
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).show()
        ViewCompat.requireViewById<Button>(view, R.id.okButton).setOnClickListener(ClickHandler(this, dialog, 0))
    }

    /**
     * If the button was never pressed, the queue is still null and there is nothing to cancel.
     */
    override fun onDestroy() {
        super.onDestroy()
        // No answer is delivered to a closed screen.
        requestQueue?.cancelAll { true }
    }
}
