package logging

import timber.log.Timber

object LoggerHolder {
    @JvmField
    val logger = Logger()
}

class Logger {
    fun log(message: String) = Timber.d(message)
    fun debug(message: String) = Timber.d(message)
    fun error(message: String) = Timber.e(message)
    fun logError(e: Throwable) = Timber.e(e)
}
