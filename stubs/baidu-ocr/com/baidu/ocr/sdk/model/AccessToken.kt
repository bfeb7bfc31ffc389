// Stands in for the Baidu OCR Android SDK's AccessToken (not served on Maven Central).
package com.baidu.ocr.sdk.model

/**
 * The access token the token service answered.
 */
class AccessToken(val accessToken: String)
