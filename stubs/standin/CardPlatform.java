/*
 * Stand-in for the card platform, a server that is not here. It runs in process: the
 * TSCISCONFIG shadow hands it the iHSM calls. A terminal registers first; every other call fails
 * with a message until then. It checks the fields of each line that it is sent, and answers the
 * key data of a card read from the card code and the randoms, with the keys of the cards that it
 * issued (CardKeys).
 */
package standin;

import com.example.psam.Conversion;
import com.pritator.jni.IccCardBean;
import com.pritator.readic.ReadCard;

import java.security.SecureRandom;

final class CardPlatform {

    static final int NOT_REGISTERED = -2;
    static final int BAD_LINE = -3;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static String terminalId;

    private CardPlatform() {
    }

    static void reset() {
        terminalId = null;
    }

    /** Registers the terminal line: id|kind|name|place|. */
    static IccCardBean register(String url, String platformId, String terminalLine, IccCardBean bean) {
        String[] terminal = fields(terminalLine, 4);
        if (url.isEmpty() || platformId.isEmpty() || terminal == null) {
            return ShadowTSCISCONFIG.fill(bean, BAD_LINE, "registration refused: url, platform id and a terminal line of 4 fields are needed", 0, 0);
        }
        terminalId = terminal[0];
        return ShadowTSCISCONFIG.fill(bean, 0, "terminal " + terminalId + " registered with " + platformId, 0, 0);
    }

    /**
     * Step 1 of a card read: city|ATR|alg|card code|random0|random1|random3|random2|. Answers the
     * INTERNAL AUTHENTICATE expectation of random0 followed by its own 8 bytes, and for algorithm
     * 03 the EXTERNAL AUTHENTICATE cryptogram of random3, the card's last challenge.
     */
    static IccCardBean cardKeys(String line, String sceneCode, IccCardBean bean) {
        if (terminalId == null) {
            return notRegistered(bean);
        }
        String[] f = line.split("\\|", -1);
        boolean third = f.length == 9 && "03".equals(f[2]);
        boolean complete = f.length == 9 && f[3].length() == 32 && !sceneCode.isEmpty();
        for (int i = 0; complete && i < (third ? 8 : 6); i++) {
            complete = !f[i].isEmpty();
        }
        if (!complete) {
            return ShadowTSCISCONFIG.fill(bean, BAD_LINE, "1010001 refused: fields missing in " + line, 0, 0);
        }
        byte[] own = new byte[8];
        RANDOM.nextBytes(own);
        String ownHex = ReadCard.Bytes2HexString(own);
        byte[] data = Conversion.HexString2Bytes(f[4] + ownHex);
        String keys = ReadCard.Bytes2HexString(CardKeys.cryptogram(CardKeys.PLATFORM, f[3], data, 8)) + ownHex + "|";
        if (third) {
            byte[] external = CardKeys.cryptogram(CardKeys.PLATFORM, f[3], Conversion.HexString2Bytes(f[6]), 16);
            keys += ReadCard.Bytes2HexString(external) + "|";
        }
        return ShadowTSCISCONFIG.fill(bean, 0, keys, 0, 0);
    }

    /** A line of count fields, none of them empty, is accepted and acknowledged. */
    static IccCardBean upload(String service, String line, int count, IccCardBean bean) {
        if (terminalId == null) {
            return notRegistered(bean);
        }
        String[] f = fields(line, count);
        if (f == null) {
            return ShadowTSCISCONFIG.fill(bean, BAD_LINE, service + " refused: " + count + " fields needed, none empty", 0, 0);
        }
        return ShadowTSCISCONFIG.fill(bean, 0, service + " accepted from " + terminalId + ": " + f[0], 0, 0);
    }

    /** The fields of a '|'-ended line, or null unless there are count of them, none empty. */
    private static String[] fields(String line, int count) {
        String[] f = line.split("\\|", -1);
        if (f.length != count + 1 || !f[count].isEmpty()) {
            return null;
        }
        for (int i = 0; i < count; i++) {
            if (f[i].isEmpty()) {
                return null;
            }
        }
        return f;
    }

    private static IccCardBean notRegistered(IccCardBean bean) {
        return ShadowTSCISCONFIG.fill(bean, NOT_REGISTERED, "terminal not registered: call iHSMGuangZhouiInit first", 0, 0);
    }
}
