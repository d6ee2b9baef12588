/*
 * Stand-in: Robolectric's IsoDep for a Tag that a SocialSecurityCard was put on. IsoDep's own
 * constructor runs (it keeps the tag and its historical bytes); connect, close and isConnected
 * come from Robolectric's BasicTagTechnology shadow; transceive is answered by the card, and
 * throws TagLostException when no card is on the tag.
 */
package standin;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowBasicTagTechnology {

    @RealObject
    private IsoDep realIsoDep;

    @Implementation
    protected byte[] transceive(byte[] apdu) throws TagLostException {
        SocialSecurityCard card = SocialSecurityCard.on(realIsoDep.getTag());
        if (card == null) {
            throw new TagLostException("Tag was lost.");
        }
        return card.transceive(apdu);
    }
}
