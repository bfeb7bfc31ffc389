package app.feedback.data

class FeedbackDataFactory(remoteDataSource: app.feedback.data.source.ApiRepository) {

}
