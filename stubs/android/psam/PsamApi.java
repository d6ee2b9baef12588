/*
 * Stand-in for the handheld's PSAM module (android.psam.PsamApi), a device that is not here.
 * Only the members that psamDev calls. A slot answers APDUs only while it is powered: GET
 * CHALLENGE gets fresh random bytes and 9000, any other command the status word 6D00.
 */
package android.psam;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class PsamApi {

    private static final byte[] ATR = {0x3B, 0x6C, 0x00, 0x00, (byte) 0x86, 0x38, 0x10, 0x01};
    private static final int SLOTS = 4;

    private final boolean[] powered = new boolean[SLOTS];
    private final SecureRandom random = new SecureRandom();
    private String port;
    private int baudRate;

    public int initDeviceEx(String port, int baudRate) {
        this.port = port;
        this.baudRate = baudRate;
        return 0;
    }

    /** Powers the slot up and writes its ATR; the ATR's length, or -1 for no such slot. */
    public int psam_pwr(int timeout, int slot, byte[] atr) {
        if (port == null || slot < 0 || slot >= SLOTS) {
            return -1;
        }
        powered[slot] = true;
        System.arraycopy(ATR, 0, atr, 0, ATR.length);
        return ATR.length;
    }

    /** Writes the reply to resp; its length, or -1 when the slot is not powered. */
    public int psam_apdu(int slot, byte[] apdu, int len, byte[] resp) {
        if (slot < 0 || slot >= SLOTS || !powered[slot] || len < 4) {
            return -1;
        }
        int n = 0;
        if (len == 5 && apdu[0] == 0x00 && apdu[1] == (byte) 0x84) {
            n = apdu[4] & 0xFF;
            byte[] challenge = new byte[n];
            random.nextBytes(challenge);
            System.arraycopy(challenge, 0, resp, 0, n);
            resp[n] = (byte) 0x90;
            resp[n + 1] = 0x00;
        } else {
            resp[0] = 0x6D;
            resp[1] = 0x00;
        }
        return n + 2;
    }

    /** Powers the slot down: 1, or -1 when it was not powered. */
    public int psam_pwd(int slot) {
        if (slot < 0 || slot >= SLOTS || !powered[slot]) {
            return -1;
        }
        powered[slot] = false;
        return 1;
    }

    /** Writes the module's status text; its length. */
    public int getDevStatus(byte[] status) {
        byte[] text = ("PSAM stand-in " + port + "@" + baudRate).getBytes(StandardCharsets.US_ASCII);
        int n = Math.min(text.length, status.length);
        System.arraycopy(text, 0, status, 0, n);
        return n;
    }

    public int releaseDev() {
        java.util.Arrays.fill(powered, false);
        port = null;
        return 0;
    }
}
