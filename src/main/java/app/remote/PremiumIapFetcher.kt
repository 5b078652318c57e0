/*
 * Loads the premium in-app purchase data through the repository's API service and emits the result
 * into the caller's flow collector, either as Success with the parsed response or as Failure.
 */
package app.remote

import common.Resource
import dev.ai.generator.art.data.remote.response.PremiumIAPResponse
import kotlinx.coroutines.flow.FlowCollector

internal class PremiumIapFetcher(
    private val repository: ApiRepository
) {
    suspend fun fetch(scope: FlowCollector<Resource<PremiumIAPResponse>>) {
        try {
            val response = repository.apiService.getPremiumIap(
                "https://recipes-api.example/api/grid.php?ai-art&page=isLang&type=isLang&versionCode=16&appname=com.example.cakerecipes&country=US&simcountry=us&version=1.0.15&versioncode=16&lang=en&inputlang=en&network=wifi&loadcount=0&devtype=p&n2021&android&account=sample&account=sample"
            )
            scope.emit(Resource.Success(response))
        } catch (e: Exception) {
            // Failures keep only the exception's localized message, which may be null.
            scope.emit(Resource.Failure(e.localizedMessage))
        }
    }
}
