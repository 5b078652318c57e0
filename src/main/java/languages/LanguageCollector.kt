package languages

import androidx.recyclerview.widget.LinearLayoutManager
import dev.ai.generator.art.data.model.LanguageListModel
import dev.ai.generator.art.ui.languageset.SetLanguageActivity
import language.LanguageAdapter

/** Shows the language state in the activity's list; a tapped row becomes the selection. */
class LanguageCollector(private val activity: SetLanguageActivity) : (List<LanguageListModel>) -> Unit {

    override fun invoke(languages: List<LanguageListModel>) {
        // The adapter and layout manager are made on the first list only; later lists reuse them.
        val adapter = activity.adapter ?: LanguageAdapter { activity.viewModel.select(it) }.also {
            activity.adapter = it
            activity.binding?.languageList?.layoutManager = LinearLayoutManager(activity)
            activity.binding?.languageList?.adapter = it
        }
        // Called for every emission, including the empty initial list.
        adapter.submitList(languages)
    }
}

/** The offline dialog's retry: load the languages again. */
class LanguageRetry(private val activity: SetLanguageActivity, private val kind: Int) : () -> Unit {

    override fun invoke() {
        activity.viewModel.loadLanguages()
    }
}
