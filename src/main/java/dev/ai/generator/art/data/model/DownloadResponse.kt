package dev.ai.generator.art.data.model

import kotlinx.serialization.Serializable

/** A page's download or share request: the image (or video) to fetch. */
@Serializable
data class DownloadResponse(val url: String? = null)
