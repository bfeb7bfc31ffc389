package com.obmeren.ocr

/**
 * One config record: [configValue] is a JSON string (for "version_message_info" an [VersionInfo]),
 * [status] 1 means switched on.
 */
data class ConfigInfo(val configValue: String? = null, val status: Int? = null)
