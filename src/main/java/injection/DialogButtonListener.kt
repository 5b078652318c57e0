/*
 * Click listener for a language-screen dialog button; onClick uses only the dialog and the action
 * given at construction.
 */
package injection

import android.view.View
import androidx.appcompat.app.AlertDialog
import dev.ai.generator.art.ui.languageset.SetLanguageActivity

/** Closes the dialog, then runs the action. */
class DialogButtonListener(
    private val activity: SetLanguageActivity,
    private val dialog: AlertDialog,
    private val action: () -> Unit,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        action()
    }
}
