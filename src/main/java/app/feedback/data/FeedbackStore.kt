package app.feedback.data

import app.auth.remote.ApiRepository

/**
 * Holds the remote source for the feedback data sources.
 */
class FeedbackStore(val remote: ApiRepository)
