/*
 * Has no members, and the constructor's ApiRepository argument is not stored.
 */
package app.feedback.data

class FeedbackDataFactory(remoteDataSource: app.auth.remote.ApiRepository) {

}
