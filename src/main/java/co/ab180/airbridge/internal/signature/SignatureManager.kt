package co.ab180.airbridge.internal.signature

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Holds the SDK signature secret and signs with it.
 */
internal object SignatureManager {
    /**
     * Volatile so a secret set on one thread is seen by sign() on another; id and key change
     * together as one pair.
     */
    @Volatile
    private var secret: Pair<String, String>? = null

    fun setSecret(secretId: String, secretKey: String) {
        secret = secretId to secretKey
    }

    /** "secretId:HMAC-SHA256(message)" in base64, or "" when no secret is set. */
    fun sign(message: String): String {
        val (id, key) = secret ?: return ""
        // A new Mac each call, since a Mac instance keeps state between init and doFinal.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
        return id + ":" + Base64.encodeToString(mac.doFinal(message.toByteArray()), Base64.NO_WRAP)
    }
}
