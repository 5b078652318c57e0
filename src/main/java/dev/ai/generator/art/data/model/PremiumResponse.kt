package dev.ai.generator.art.data.model

import kotlinx.serialization.Serializable

/** The plan a page's premium link asks for. */
@Serializable
data class PremiumResponse(val planType: String? = null)
