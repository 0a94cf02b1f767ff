package com.velvovik.internal.content

import com.cleversolutions.ads.AdError

/** An error of the library itself while it handled a request, with its cause. */
class RequestError(message: String, val cause: Throwable) : AdError(0, message)
