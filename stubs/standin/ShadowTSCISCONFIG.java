/*
 * Stand-in for the native library behind com.pritator.jni.TSCISCONFIG (TSCISCONFIG with TSCrypt,
 * ssl, crypto and curl), which is not here: a Robolectric shadow, listed in robolectric.properties.
 * It loads no library, and implements only the natives that the code calls. The command builders
 * make ISO 7816-4 APDUs; the reply parsers give result 0 on status 9000, else the status word and
 * a message; the iHSM calls go to the card platform stand-in (CardPlatform).
 */
package standin;

import android.util.Log;

import com.example.psam.Conversion;
import com.pritator.jni.IccCardBean;
import com.pritator.jni.TSCISCONFIG;
import com.pritator.readic.ReadCard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(TSCISCONFIG.class)
public class ShadowTSCISCONFIG {

    private static final Charset TEXT = Charset.forName("GB18030");
    static final byte[] SSSE_AID = Conversion.HexString2Bytes("7378312E73682EC9E7BBE1B1A3D5CF");

    /** Replaces the loading of the native libraries. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** The platform forgets its terminal after each test. */
    @Resetter
    public static void reset() {
        CardPlatform.reset();
    }

    @Implementation
    protected static void TSLOG(int level, byte[] log) {
        Log.println(level, "TSCISCONFIG", new String(log));
    }

    /** SELECT of the social-security application by name. */
    @Implementation
    protected static byte[] SSSEFID(int sfi) {
        return command(0xA4, 0x04, 0x00, SSSE_AID);
    }

    /** READ RECORD of the record in the file given as sfi << 3. */
    @Implementation
    protected static byte[] READRECORD(int record, int sfiBits) {
        return new byte[]{0x00, (byte) 0xB2, (byte) record, (byte) (sfiBits | 0x04), 0x00};
    }

    @Implementation
    protected static byte[] GETCHALLENGE(int length) {
        return new byte[]{0x00, (byte) 0x84, 0x00, 0x00, (byte) length};
    }

    /** INTERNAL AUTHENTICATE of the data, given as hex text. */
    @Implementation
    protected static byte[] INTERNALAUTH(byte[] data) {
        return command(0x88, 0x00, 0x00, hex(data));
    }

    /** EXTERNAL AUTHENTICATE with the key index; the cryptogram's two halves come as hex text. */
    @Implementation
    protected static byte[] EXTERNALAUTHEx(byte[] data, byte[] result, int keyIndex) {
        String cryptogram = new String(data, StandardCharsets.US_ASCII) + new String(result, StandardCharsets.US_ASCII);
        return command(0x82, 0x00, keyIndex, Conversion.HexString2Bytes(cryptogram));
    }

    /** GET RESPONSE for length bytes. */
    @Implementation
    protected static byte[] GETXY(int length) {
        return new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, (byte) length};
    }

    @Implementation
    protected static IccCardBean GetSsseAlg(byte[] data, int length, IccCardBean bean) {
        return GetBeanInfo(data, length, bean);
    }

    /** The reply's data in uppercase hex. */
    @Implementation
    protected static IccCardBean GetBeanInfo(byte[] data, int length, IccCardBean bean) {
        if (!ok(data, length, bean)) {
            return bean;
        }
        return fill(bean, 0, ReadCard.Bytes2HexString(Arrays.copyOf(data, length - 2)), 0, 0);
    }

    /** Record 03: the version text, then one byte of algorithm type. */
    @Implementation
    protected static IccCardBean GetSsseVer(byte[] data, int length, IccCardBean bean) {
        byte[] value = value(data, length, 0x03, bean);
        if (value == null) {
            return bean;
        }
        String version = new String(value, 0, value.length - 1, TEXT);
        return fill(bean, 0, version, value[value.length - 1], Character.digit(version.charAt(0), 10));
    }

    /** The record's value as text, when its tag is the one asked for. */
    @Implementation
    protected static IccCardBean GetReadEF0506Result(byte[] data, int length, int tag, IccCardBean bean) {
        byte[] value = value(data, length, tag, bean);
        return value == null ? bean : fill(bean, 0, new String(value, TEXT), 0, 0);
    }

    @Implementation
    protected static String GetLibVer() {
        return "TSCISCONFIG stand-in (stubs/standin)";
    }

    @Implementation
    protected static IccCardBean iHSMGuangZhouiInit(byte[] api, byte[] dataTemp, byte[] randomTemp, IccCardBean bean) {
        return CardPlatform.register(new String(api, TEXT), new String(dataTemp, TEXT), new String(randomTemp, TEXT), bean);
    }

    @Implementation
    protected static IccCardBean iHSM1010001(byte[] api, byte[] ISAMNo, IccCardBean bean) {
        return CardPlatform.cardKeys(new String(api, TEXT), new String(ISAMNo, TEXT), bean);
    }

    @Implementation
    protected static IccCardBean iHSM1011001(byte[] api, IccCardBean bean) {
        return CardPlatform.upload("1011001", new String(api, TEXT), 11, bean);
    }

    @Implementation
    protected static IccCardBean iHSM1020001(byte[] api, IccCardBean bean) {
        return CardPlatform.upload("1020001", new String(api, TEXT), 9, bean);
    }

    @Implementation
    protected static IccCardBean iHSM0000028(byte[] api, IccCardBean bean) {
        return CardPlatform.upload("0000028", new String(api, TEXT), 15, bean);
    }

    /** A QR code and its scene line of 3 fields. */
    @Implementation
    protected static IccCardBean iHSM0000003(byte[] api, byte[] pszSSSEKey, IccCardBean bean) {
        String qrCode = new String(api, TEXT);
        if (qrCode.isEmpty()) {
            return fill(bean, CardPlatform.BAD_LINE, "0000003 refused: no QR code", 0, 0);
        }
        return CardPlatform.upload("0000003", new String(pszSSSEKey, TEXT), 3, bean);
    }

    /** Sets the fields that native code sets, and hands the bean back. */
    static IccCardBean fill(IccCardBean bean, int result, String info, int algType, int cardVer) {
        ReflectionHelpers.setField(bean, "result", result);
        ReflectionHelpers.setField(bean, "strInfo", info);
        ReflectionHelpers.setField(bean, "algType", algType);
        ReflectionHelpers.setField(bean, "cardVer", cardVer);
        return bean;
    }

    /** Whether the reply ends in 9000; else the bean gets the status word and a message. */
    private static boolean ok(byte[] data, int length, IccCardBean bean) {
        int sw = length < 2 ? -1 : (data[length - 2] & 0xFF) << 8 | data[length - 1] & 0xFF;
        if (sw == 0x9000) {
            return true;
        }
        fill(bean, sw, String.format("card answered status %04X", sw & 0xFFFF), 0, 0);
        return false;
    }

    /** The value of a tag-length-value reply with the given tag, or null with the bean set. */
    private static byte[] value(byte[] data, int length, int tag, IccCardBean bean) {
        if (!ok(data, length, bean)) {
            return null;
        }
        if (length < 4 || (data[0] & 0xFF) != tag || (data[1] & 0xFF) + 4 > length) {
            fill(bean, -1, String.format("record %02X not found in the reply", tag), 0, 0);
            return null;
        }
        return Arrays.copyOfRange(data, 2, 2 + (data[1] & 0xFF));
    }

    private static byte[] command(int ins, int p1, int p2, byte[] data) {
        byte[] apdu = new byte[5 + data.length];
        apdu[1] = (byte) ins;
        apdu[2] = (byte) p1;
        apdu[3] = (byte) p2;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        return apdu;
    }

    private static byte[] hex(byte[] text) {
        return Conversion.HexString2Bytes(new String(text, StandardCharsets.US_ASCII));
    }
}
