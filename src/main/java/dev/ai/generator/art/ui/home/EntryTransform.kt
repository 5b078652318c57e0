package dev.ai.generator.art.ui.home

import org.json.JSONObject

/** Turns each image's data URL into a JavaScript string literal, for the page's image array. */
object EntryTransform : (String) -> CharSequence {
    /**
     * Adds the surrounding double quotes and escapes quotes, backslashes and line breaks inside.
     */
    override fun invoke(entry: String): CharSequence = JSONObject.quote(entry)
}
