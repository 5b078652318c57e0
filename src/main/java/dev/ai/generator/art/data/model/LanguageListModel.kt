package dev.ai.generator.art.data.model

/** One row of the language list. */
data class LanguageListModel(val code: String, val name: String, val selected: Boolean = false)
