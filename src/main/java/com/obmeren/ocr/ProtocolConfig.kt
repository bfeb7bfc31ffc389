package com.obmeren.ocr

/**
 * One agreement link of the protocol config: [protocolType] 1 privacy, 2 user, 7 SDK list,
 * 8 detailed list.
 */
data class ProtocolConfig(val protocolType: Int? = null, val protocolUrl: String? = null)
