package dev.ai.generator.art.data.model

import kotlinx.serialization.Serializable

/** Text the page asks to copy. */
@Serializable
data class CopyResponse(val text: String? = null)
