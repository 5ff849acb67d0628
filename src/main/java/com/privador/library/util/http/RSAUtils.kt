/*
 * Encrypts a string with a fixed RSA public key and returns the ciphertext as Base64. The key text
 * is put together at call time from literal pieces and a string resource, so
 * LibraryConfig.mContext must be set before encrypting.
 */
package com.privador.library.util.http

import android.util.Base64
import com.privador.library.LibraryConfig
import com.privador.library.R
import java.security.KeyFactory
import java.security.PublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RSAUtils {
    private val publicKey =
        "WDt60MJDOPQFxWiov5DG3qm6AVzLvFYLrMcKl/aKrBhZ47j5JBC2CR6MFLMUROdbcUOfQ7MMqu7qDY2O4x6KI+mbLvZaejHvJdot6GyCI7rJHH0+8YtufGP4etBamt6ETDFContXDNayJALQVsF1UmenYPrBRVf+11GQYFGRBv+/eJuJwAawGR6x+d11o0ueJHfq4FN0ErNhGo40Uj+z4DLTSt+9GD6gRyyRhrdaocXcHAXFbWTRZQHwIDAQAB"

    fun rsaEncode(str: String): String {
        // Any failure, such as key parsing, the cipher or a missing context, is printed and
        // returned as an empty string, so callers must treat "" as a failed encryption.
        return try {
            val receiverPublicKey: PublicKey
            val publicKeyBytes: ByteArray = Base64.decode(getPublicKey(), Base64.NO_WRAP)
            receiverPublicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(publicKeyBytes))

            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11; longer UTF-8
            // input throws and produces "".
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, receiverPublicKey as RSAPublicKey)

            val outputBytes = cipher.doFinal(str.toByteArray(charset("UTF-8")))
            // DEFAULT flags insert line breaks into longer output, unlike the NO_WRAP decode used
            // for the key.
            Base64.encodeToString(outputBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Splices the public_key_two resource between two literal segments; the joined text must
     * decode from Base64 to an X.509 key spec.
     */
    private fun getPublicKey(): String {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqafOFiTOOhr/${LibraryConfig.mContext.getString(R.string.public_key_two)}/WDt60MJDOPQFxWiov5DG3qm6AVzLvFYLrMcKl/aKrBhZ47j5JBC2CR6MFLMUROdbcUOfQ7MMqu7qDY2O4x6KI+mbLvZaejHvJdot6GyCI7rJHH0+8YtufGP4etBamt6ETDFContXDNayJALQVsF1UmenYPrBRVf+11GQYFGRBv+/eJuJwAawGR6x+d11o0ueJHfq4FN0ErNhGo40Uj+z4DLTSt+9GD6gRyyRhrdaocXcHAXFbWTRZQHwIDAQAB"
    }
}
