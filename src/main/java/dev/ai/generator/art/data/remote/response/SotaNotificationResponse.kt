package dev.ai.generator.art.data.remote.response

import kotlinx.serialization.Serializable

/** The alerts list, with the fields of a push. */
@Serializable
data class SotaNotificationResponse(val notifications: List<Item> = emptyList()) {
    /**
     * Every field has a default, so a missing one decodes as null instead of failing.
     */
    @Serializable
    data class Item(
        val title: String? = null,
        val body: String? = null,
        val image: String? = null,
        val deeplink: String? = null,
        val payload: String? = null
    )
}
