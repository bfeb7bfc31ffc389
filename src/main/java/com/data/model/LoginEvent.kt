package com.data.model

/**
 * Posted on the event bus after a login ("isLogin").
 */
data class LoginEvent(val message: String)
