package dev.ai.generator.art.data.remote.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The premium product ids, under the preference keys the purchase screens read them from. */
@Serializable
data class PremiumIAPResponse(
    @SerialName("lifeTime_premiumId") val lifeTimePremiumId: String? = null,
    @SerialName("monthly_premiumId") val monthlyPremiumId: String? = null,
    @SerialName("six_month_premiumId") val sixMonthPremiumId: String? = null,
    @SerialName("six_month_premiumId_intro") val sixMonthPremiumIdIntro: String? = null
)
