package app.data.dao.dao.dao

/**
 * Thrown when the app's server answers with a code other than 200.
 */
class ApiException(val code: Int, message: String?) : Exception(message)
