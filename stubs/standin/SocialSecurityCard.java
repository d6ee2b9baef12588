/*
 * Stand-in for a social-security card on the NFC reader, a device that is not here. Whoever makes
 * it gives its version (2 or 3) and its holder's records; putOnTag() gives the Tag that IsoDep
 * reads it through (ShadowCardIsoDep). It answers each APDU from its own data: SELECT of the
 * social-security application, READ RECORD of records 01 to 07 (SFI 5) and 08 to 0D and 4E
 * (SFI 6) as tag-length-value, GET CHALLENGE, EXTERNAL AUTHENTICATE of its last challenge,
 * INTERNAL AUTHENTICATE (61 08, then GET RESPONSE), and any other command a status word. Its
 * keys are its issuer's (CardKeys): the card platform's unless issuedBy() names another.
 */
package standin;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.example.psam.Conversion;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class SocialSecurityCard {

    private static final Map<Tag, SocialSecurityCard> ON_TAGS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final byte[] HISTORICAL_BYTES = Conversion.HexString2Bytes("0086384D0100");
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final Charset TEXT = Charset.forName("GB18030");

    private final Map<Integer, byte[]> records = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String issuer = CardKeys.PLATFORM;
    private int apdusLeft = -1;
    private byte[] lastChallenge;
    private byte[] response;

    /** Record 03 holds the version text and the algorithm type: 3 on a version-3 card, else 1. */
    public SocialSecurityCard(int version) {
        byte[] text = (version + ".00").getBytes(TEXT);
        byte[] value = Arrays.copyOf(text, text.length + 1);
        value[text.length] = (byte) (version == 3 ? 3 : 1);
        records.put(3, value);
    }

    public SocialSecurityCard record(int number, String value) {
        records.put(number, value.getBytes(TEXT));
        return this;
    }

    public SocialSecurityCard issuedBy(String issuer) {
        this.issuer = issuer;
        return this;
    }

    /** The card leaves the reader after this many APDUs. */
    public SocialSecurityCard takenAwayAfter(int apdus) {
        apdusLeft = apdus;
        return this;
    }

    public Tag putOnTag() {
        Bundle isoDep = new Bundle();
        isoDep.putByteArray(IsoDep.EXTRA_HIST_BYTES, HISTORICAL_BYTES);
        byte[] id = new byte[7];
        random.nextBytes(id);
        Tag tag = Tag.createMockTag(id, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{isoDep}, 0);
        ON_TAGS.put(tag, this);
        return tag;
    }

    static SocialSecurityCard on(Tag tag) {
        return ON_TAGS.get(tag);
    }

    byte[] transceive(byte[] apdu) throws TagLostException {
        if (apdusLeft == 0) {
            throw new TagLostException("Tag was lost.");
        }
        if (apdusLeft > 0) {
            apdusLeft--;
        }
        if (apdu.length < 4) {
            return status(0x6700);
        }
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, apdu.length) : new byte[0];
        int le = apdu.length == 5 ? apdu[4] & 0xFF : 0;
        switch (apdu[1]) {
            case (byte) 0xA4:
                return Arrays.equals(data, ShadowTSCISCONFIG.SSSE_AID) ? OK.clone() : status(0x6A82);
            case (byte) 0xB2:
                return readRecord(p1, p2 >> 3);
            case (byte) 0x84:
                lastChallenge = new byte[le];
                random.nextBytes(lastChallenge);
                return withStatus(lastChallenge);
            case (byte) 0x82:
                if (lastChallenge == null) {
                    return status(0x6985);
                }
                byte[] expected = CardKeys.cryptogram(issuer, cardCode(), lastChallenge, 16);
                lastChallenge = null;
                return Arrays.equals(data, expected) ? OK.clone() : status(0x6300);
            case (byte) 0x88:
                response = CardKeys.cryptogram(issuer, cardCode(), data, 8);
                return new byte[]{0x61, (byte) response.length};
            case (byte) 0xC0:
                if (response == null || le != response.length) {
                    return status(0x6985);
                }
                byte[] out = withStatus(response);
                response = null;
                return out;
            default:
                return status(0x6D00);
        }
    }

    private byte[] readRecord(int number, int sfi) {
        boolean inFile = sfi == 5 ? number >= 0x01 && number <= 0x07
                : sfi == 6 && (number >= 0x08 && number <= 0x0D || number == 0x4E);
        byte[] value = records.get(number);
        if (!inFile || value == null) {
            return status(0x6A83);
        }
        byte[] tlv = new byte[value.length + 2];
        tlv[0] = (byte) number;
        tlv[1] = (byte) value.length;
        System.arraycopy(value, 0, tlv, 2, value.length);
        return withStatus(tlv);
    }

    private String cardCode() {
        byte[] code = records.get(1);
        return code == null ? "" : new String(code, TEXT);
    }

    private static byte[] withStatus(byte[] data) {
        byte[] out = Arrays.copyOf(data, data.length + 2);
        out[data.length] = (byte) 0x90;
        return out;
    }

    private static byte[] status(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}
