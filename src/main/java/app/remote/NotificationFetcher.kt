/*
 * Requests notifications through the repository's API service and emits the outcome into the
 * caller's flow collector as a Resource: Success with the response, or Failure.
 */
package app.remote

import common.Resource
import dev.ai.generator.art.data.remote.response.SotaNotificationResponse
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationFetcher(
    private val repository: ApiRepository
) {
    suspend fun fetch(scope: FlowCollector<Resource<SotaNotificationResponse>>) {
        try {
            val response = repository.apiService.getNotifications(
                "https://alerts.example/api/notifications?ai-art&appname=photo.color.changer.editor&country=US&simcountry=us&version=1.0.15&versioncode=16&lang=en&inputlang=en&network=wifi&loadcount=0&devtype=p&n2021&android&account=sample&account=sample"
            )
            scope.emit(Resource.Success(response))
        } catch (e: Exception) {
            // Any exception becomes a Failure carrying its localized message, which can be null.
            scope.emit(Resource.Failure(e.localizedMessage))
        }
    }
}
