package com.obmeren.ocr

/**
 * One config record: [configValue] is a JSON string (for "version_message_info" an [LLASSVA]),
 * [status] 1 means switched on.
 */
data class LLASSVD(val configValue: String? = null, val status: Int? = null)
