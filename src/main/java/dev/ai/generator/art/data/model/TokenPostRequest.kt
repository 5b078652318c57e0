package dev.ai.generator.art.data.model

import kotlinx.serialization.Serializable

/** What the home page's give-token handshake gets: the device id and the push token. */
@Serializable
data class TokenPostRequest(val deviceId: String?, val token: String?)
