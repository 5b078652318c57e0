/*
 * Holds the language list in a StateFlow. loadLanguages builds the list from two parallel string
 * arrays. select moves the single selected flag, and saveSelected writes the selected code to
 * AppPreferences. loadLanguages must run first, or the list stays empty and the other two do
 * nothing.
 */
package languages

import android.content.Context
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dev.ai.generator.art.R
import dev.ai.generator.art.data.model.LanguageListModel
import kotlinx.coroutines.flow.MutableStateFlow
import preferences.AppPreferences
import javax.inject.Inject

/**
 * The languages the app offers (res/values/arrays.xml), with the saved one selected.
 */
@HiltViewModel
class LanguageViewModel @Inject constructor(
    val appPreferences: AppPreferences,
    @ApplicationContext private val context: Context
) : ViewModel() {

    val languageState = MutableStateFlow<List<LanguageListModel>>(emptyList())

    fun loadLanguages() {
        val codes = context.resources.getStringArray(R.array.language_codes)
        val names = context.resources.getStringArray(R.array.language_names)
        // With no saved choice, "en" counts as the current language.
        val current = appPreferences.language ?: "en"
        // Pairs the arrays by index, so language_names needs at least as many entries as
        // language_codes or this throws; e.g. codes [en, fr] with fr saved marks only fr.
        languageState.value = codes.indices.map { LanguageListModel(codes[it], names[it], codes[it] == current) }
    }

    fun select(language: LanguageListModel) {
        // Matches by code; a code not in the list leaves every row unselected.
        languageState.value = languageState.value.map { it.copy(selected = it.code == language.code) }
    }

    /** Stores the selected language as the one every screen reads. */
    fun saveSelected() {
        // With nothing selected, the stored language is left unchanged.
        languageState.value.firstOrNull { it.selected }?.let { appPreferences.language = it.code }
    }
}
