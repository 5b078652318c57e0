package common

/** The outcome of a remote call: its data, or the failure's message. */
sealed class Resource<out T> {
    data class Success<out T>(val data: T) : Resource<T>()
    /**
     * message is null when the failure gives none.
     */
    data class Failure(val message: String?) : Resource<Nothing>()
}
