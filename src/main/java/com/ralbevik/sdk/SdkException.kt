/*
 * An IOException whose message joins code and detail with no separator: code 5 with detail "x"
 * gives "5x".
 */
package com.ralbevik.sdk

import java.io.IOException

class SdkException(code: Int = -1, val detail: String? = null) : IOException("$code$detail")
