/*
 * Serializable colour entries that AppConfigLoader decodes; name and gradient default to empty
 * when absent.
 */
package dev.ai.generator.art.utils

import kotlinx.serialization.Serializable

/** One app's entry in assets/full-app-gradients-json.json. */
@Serializable
data class AppGradientConfig(val name: String = "", val buttonColors: ButtonColors, val gradient: String = "")

/**
 * Only primary is required; a missing secondary decodes as an empty string.
 */
@Serializable
data class ButtonColors(val primary: String, val secondary: String = "")
