package dev.ai.generator.art.data.model

import kotlinx.serialization.Serializable

/** A page's download-all request: the images to fetch. */
@Serializable
data class DownloadAllImageResponse(val urls: List<String?>? = null)
