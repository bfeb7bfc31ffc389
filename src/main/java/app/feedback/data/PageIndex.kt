package app.feedback.data

import app.auth.remote.ApiRepository

/**
 * Repository over the remote source, created by Koin.
 */
class PageIndex(val remote: ApiRepository)
