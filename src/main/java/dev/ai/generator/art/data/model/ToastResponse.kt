package dev.ai.generator.art.data.model

import kotlinx.serialization.Serializable

/** A message the page asks to show. */
@Serializable
data class ToastResponse(val message: String? = null)
