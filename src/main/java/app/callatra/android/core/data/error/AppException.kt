package app.callatra.android.core.data.error

/** Exception carrying an [AppError]. */
class AppException(val error: AppError, cause: Throwable? = null) : Exception(error.toString(), cause)
