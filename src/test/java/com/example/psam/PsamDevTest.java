package com.example.psam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PsamDevTest {

    /**
     * GET CHALLENGE with no data and an expected length of 8, so a powered slot answers 8 random
     * bytes and a status word.
     */
    private static final byte[] GET_CHALLENGE = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};

    @Test
    public void powersUpChallengesAndPowersDown() {
        psamDev dev = new psamDev();
        // Slot 2 is not powered yet, so the APDU gives null and power-down gives -1.
        assertNull(dev.psam_apdu(2, GET_CHALLENGE, GET_CHALLENGE.length));
        assertEquals(-1, dev.psam_pwd(2));

        assertNotNull(dev.psam_pwr(2));
        byte[] reply = dev.psam_apdu(2, GET_CHALLENGE, GET_CHALLENGE.length);
        // The reply is 8 random bytes plus 90 00, 10 bytes in all. Only the status word is
        // compared because the challenge changes on each run.
        assertEquals(10, reply.length);
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, Arrays.copyOfRange(reply, 8, 10));
        assertEquals(0, dev.psam_pwd(2));
        assertNull(dev.psam_apdu(2, GET_CHALLENGE, GET_CHALLENGE.length));

        byte[] version = dev.getVersion();
        assertEquals(128, version.length);
        assertTrue(new String(version).startsWith("PSAM"));
        assertEquals(0, dev.releaseDev());
        assertNull(dev.psam_pwr(2));
    }
}
