package dev.ai.generator.art.data.model

import kotlinx.serialization.Serializable

/** A page's generated result: how many uses it took. */
@Serializable
data class GeneratedImageResponse(val usage: Int? = null)
