/*
 * Builds, on first use, one Retrofit service whose JSON bodies are decoded with
 * kotlinx.serialization, skipping unknown keys. Both calls pass their full address through @Url,
 * so the base URL only meets Retrofit's need for one.
 */
package app.remote

import dev.ai.generator.art.data.remote.response.PremiumIAPResponse
import dev.ai.generator.art.data.remote.response.SotaNotificationResponse
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import javax.inject.Inject
import javax.inject.Singleton

/** The app's remote APIs; every call names its full URL. */
@Singleton
class ApiRepository @Inject constructor() {

    /**
     * lazy builds the service once, synchronized by default, on first access.
     */
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl("https://api.example/")
            .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(ApiService::class.java)
    }

    interface ApiService {
        @GET
        suspend fun getNotifications(@Url url: String): SotaNotificationResponse

        @GET
        suspend fun getPremiumIap(@Url url: String): PremiumIAPResponse
    }
}
