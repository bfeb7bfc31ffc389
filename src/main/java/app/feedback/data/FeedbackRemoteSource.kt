package app.feedback.data

import app.auth.remote.ApiRepository
import app.feedback.data.remote.PageLoader

/**
 * Remote feedback data source: the remote source and its page loader.
 */
class FeedbackRemoteSource(val remote: ApiRepository, val loader: PageLoader)
