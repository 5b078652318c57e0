package dev.ai.generator.art.data.model

import kotlinx.serialization.Serializable

/** What generateImage is given: the push token the result is sent to, when pushes are on. */
@Serializable
data class GenerateImageData(val fcmToken: String?)
