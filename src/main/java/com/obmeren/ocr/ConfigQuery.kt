package com.obmeren.ocr

/**
 * Query of the config list: which app, channel and config key.
 */
class ConfigQuery {
    /**
     * All fields start null, and a caller sets the ones the query needs.
     */
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
