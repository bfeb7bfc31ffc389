package com.obmeren.ocr

/**
 * Body of the feedback request (feedback/add.json).
 */
class FeedbackRequest {
    var appSource: String = ""
    var appVersion: String = ""
    var deviceId: String = ""
    var content: String = ""
    var contactInformation: String = ""
    /**
     * The type stays 1 unless the caller sets another.
     */
    var feedbackType: Int = 1
}
