package utils

import android.util.Base64

/**
 * String encodings that the scan requests use.
 */
class StringUtils {
    /**
     * UTF-8 bytes with NO_WRAP keep the output on one line, e.g. "hi" gives "aGk=".
     */
    fun encodeBase64(value: String): String =
        Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
