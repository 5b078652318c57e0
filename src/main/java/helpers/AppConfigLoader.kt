/*
 * Loads the bundled gradient JSON asset and decodes only the entry under the
 * "photo.color.changer.editor" key.
 */
package helpers

import android.content.Context
import dev.ai.generator.art.utils.AppGradientConfig
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/** Reads this app's colours from assets/full-app-gradients-json.json; null when it has none. */
class AppConfigLoader(private val context: Context) {

    /**
     * ignoreUnknownKeys lets entries carry extra fields without failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun load(): AppGradientConfig? {
        // A missing asset throws IOException here.
        val text = context.assets.open("full-app-gradients-json.json").bufferedReader().use { it.readText() }
        // A missing key gives null; a root that is not a JSON object throws.
        val entry = json.parseToJsonElement(text).jsonObject["photo.color.changer.editor"] ?: return null
        return json.decodeFromJsonElement(AppGradientConfig.serializer(), entry)
    }
}
