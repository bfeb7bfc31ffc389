package app.feedback.data

/**
 * Local feedback data source: the store and the photo repository.
 */
class FeedbackLocalSource(val store: FeedbackStore, val photos: PhotoRepository)
