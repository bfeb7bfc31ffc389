package com.obmeren.ocr

/**
 * Update info held in the configValue of "version_message_info".
 */
data class VersionInfo(
    val versionId: String? = null,
    val versionBody: String? = null,
    val downloadUrl: String? = null,
    val mustUpdate: Boolean? = null
)
