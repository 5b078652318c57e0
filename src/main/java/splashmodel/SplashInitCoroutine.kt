package splashmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/** The splash start-up work: the splash shows for a moment, then the state turns ready. */
class SplashInitCoroutine(private val viewModel: SplashViewModel, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The state turns true only after one second; cancelling during the delay leaves it false.
        delay(1000)
        viewModel.state.value = true
    }
}
