package com.obmeren.ocr

/**
 * User returned by the guest registration and the phone login; [token] authorises later calls.
 */
data class LoginResponse(val token: String? = null)
