package languages

import android.view.View
import dev.ai.generator.art.ui.languageset.SetLanguageActivity

/** 0: Done stores the selected language and closes the screen; 1: the offline dialog's exit. */
class LanguageClickListener(private val activity: SetLanguageActivity, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Only kind 0 saves. Every kind closes the screen.
        if (kind == 0) {
            activity.viewModel.saveSelected()
        }
        activity.finish()
    }
}
