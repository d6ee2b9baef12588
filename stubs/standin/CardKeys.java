/*
 * Stand-in: the one key rule that the card platform stand-in and the social-security card
 * stand-in share. An issuer's key for a card is derived from the issuer and the card code; a
 * cryptogram is the first bytes of an HMAC-SHA256 over the data with that key.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class CardKeys {

    /** The issuer whose cards the card platform stand-in knows. */
    static final String PLATFORM = "card-platform";

    private CardKeys() {
    }

    static byte[] cryptogram(String issuer, String cardCode, byte[] data, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] key = (issuer + "|" + cardCode).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(data), length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
