package com.pritator.readic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.pritator.Example;
import com.pritator.jni.TSCISCONFIG;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReadCardTest {

    private static final String CODE = "440100D15600000500AB12CD34EF5678";
    private static final String URL = "https://card-platform.example/prod-api/outInterface/api/r0/doPost";
    /**
     * Nine fields, each ended by '|', the count the 1020001 upload checks.
     */
    private static final String CERT = "张三|男|汉|20250827|广东省广州市天河区示例路1号|44000020200101|茂名市公安局|2024.04.17|2044.04.17|";
    private static final String BUSINESS = "张三|01|440000199001011234|13800000000|123456789|95533|05|其他业务|000002|肇庆市某某景区|2024112233|购买门票50元|2206000|2206000|50.00|";

    private final ReadCard readCard = new ReadCard();

    @Before
    public void setSerial() {
        // iGetSN returns this value and the read output pads it; registration fails if it contains
        // '|'.
        ShadowBuild.setSerial("SN0001");
    }

    @Test
    public void gpioControlWritesOnlyZeroOrOne() throws Exception {
        // A temporary file takes the place of the GPIO node, so the written value can be read
        // back.
        File node = File.createTempFile("set_sam", null);
        readCard.gpio_control(node.getPath(), 1);
        assertEquals("1", Files.readString(node.toPath()));
        readCard.gpio_control(node.getPath(), 0);
        assertEquals("0", Files.readString(node.toPath()));
        // Any value other than 1 writes "0", so 2 leaves "0".
        readCard.gpio_control(node.getPath(), 2);
        assertEquals("0", Files.readString(node.toPath()));
    }

    @Test
    public void serialAndHex() {
        assertEquals("SN0001", readCard.iGetSN());
        // Two uppercase digits per byte with leading zeros kept: 0x0A gives "0A" and -1 gives
        // "FF".
        assertEquals("000AFF", ReadCard.Bytes2HexString(new byte[]{0x00, 0x0A, (byte) 0xFF}));
    }

    @Test
    public void uploadsNeedTheTerminalRegisteredFirst() {
        // Before iInitParms the platform answers "terminal not registered", and that text reaches
        // getErr.
        assertNotEquals(0, readCard.iReadCertInfoReflux(CERT));
        assertTrue(ReadCard.getErr().contains("not registered"));
        assertEquals(0, readCard.iInitParms(URL, "PLATFORM_ID"));
        // A successful call leaves getErr empty, so an error from an earlier call does not linger.
        assertEquals("", ReadCard.getErr());
    }

    @Test
    public void uploadsAcceptCompleteLinesOnly() {
        readCard.iInitParms(URL, "PLATFORM_ID");
        assertEquals(0, readCard.iReadCertInfoReflux(CERT));
        assertEquals(0, readCard.iBusinessReflux(BUSINESS));
        // A QR code plus a scene line of exactly three non-empty fields.
        assertEquals(0, readCard.iCheckESSCard("9200000012034034151155", "01|图书馆|000001|"));
        // getOut holds the acknowledgement of the last call, here the 0000003 check.
        assertTrue(ReadCard.getOut().startsWith("0000003 accepted"));

        // Only four fields, one of them empty, so the 1020001 upload refuses it and the error
        // starts with that service number.
        assertNotEquals(0, readCard.iReadCertInfoReflux("张三|男||20250827|"));
        assertTrue(ReadCard.getErr().startsWith("1020001 refused"));
        // Blanking one field keeps 15 fields, but an empty one is still refused.
        assertNotEquals(0, readCard.iBusinessReflux(BUSINESS.replace("|95533|", "||")));
        // A scene line of two fields is refused by the 0000003 check.
        assertNotEquals(0, readCard.iCheckESSCard("9200000012034034151155", "01|图书馆|"));
        assertTrue(ReadCard.getErr().startsWith("0000003 refused"));
    }

    @Test
    public void readsVersionTwoAndThreeCards() {
        readCard.iInitParms(URL, "PLATFORM_ID");
        // Both versions carry the same records; only the version text differs, read back as "2.00"
        // or "3.00".
        for (int version : new int[]{2, 3}) {
            assertEquals(0, readCard.iReadCardBas(Example.card(version, CODE).putOnTag(), 3, "000001"));
            assertEquals("张三丰", ReadCard.getCardName());
            assertEquals("440000199001011234", ReadCard.getCardId());
            assertEquals("A12345678", ReadCard.getCardNum());
            assertEquals(CODE, ReadCard.getCardCode());
            assertEquals("440100", ReadCard.getCityCode());
            assertEquals(version + ".00", ReadCard.getCardVer());
            assertEquals("20200101|20300101|1|01|440100|19900101", String.join("|", ReadCard.getCardDateStart(),
                    ReadCard.getCardDateEnd(), ReadCard.getSex(), ReadCard.getNation(), ReadCard.getBirthPlace(), ReadCard.getBirthDay()));
            // The out line is '|'-ended: city, id number, card number, card code, joined name, a
            // fixed field, version and dates. Then comes the serial SN0001 padded with zeros to 14
            // characters, then twelve zeros.
            assertEquals("440100|440000199001011234|A12345678|" + CODE + "|张三丰|0086384D0100|" + version
                    + ".00|20200101|20300101|SN000100000000|000000000000|", ReadCard.getOut());
        }
    }

    @Test
    public void readCardInfoReadsAndUploads() {
        assertEquals(0, readCard.ReadCardInfo(Example.card(3, CODE).putOnTag()));
        assertTrue(ReadCard.getOut().startsWith("0000003 accepted"));

        // The '|' adds a field to the terminal line, which must have exactly four, so registration
        // is refused.
        ShadowBuild.setSerial("SN|0001");
        assertNotEquals(0, readCard.ReadCardInfo(Example.card(3, CODE).putOnTag()));
        assertTrue(ReadCard.getErr().startsWith("registration refused"));
    }

    @Test
    public void readErrors() {
        readCard.iInitParms(URL, "PLATFORM_ID");
        // A tag offering only NFC-A has no IsoDep, which gives -11, the same code as a card lost
        // mid-read.
        Tag noIsoDep = Tag.createMockTag(new byte[4], new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0);
        assertEquals(-11, readCard.iReadCardBas(noIsoDep, 3, "000001"));
        // Keys derive from issuer and card code, so cryptograms from another issuer's card never
        // match the platform's keys, giving -21.
        assertEquals(-21, readCard.iReadCardBas(Example.card(2, CODE).issuedBy("another issuer").putOnTag(), 3, "000001"));
        // A 30-character code makes the platform refuse the key request, giving -20.
        assertEquals(-20, readCard.iReadCardBas(Example.card(2, CODE.substring(2)).putOnTag(), 3, "000001"));
        // The card leaves the tag partway, so a later transceive throws TagLostException. ReadCard
        // reports that as -11 with its reader-connection message.
        assertEquals(-11, readCard.iReadCardBas(Example.card(3, CODE).takenAwayAfter(6).putOnTag(), 3, "000001"));
        assertEquals("读卡器连接失败", ReadCard.getErr());
    }

    @Test
    public void logLinesReachTheAndroidLog() {
        // Both lines pass through the shadow's TSLOG into the Android log under the tag
        // TSCISCONFIG, which ShadowLog keeps in order.
        TSCISCONFIG.TSLOG_NORMAL("normal line");
        TSCISCONFIG.TSLOG_ERROR("error line");
        assertEquals("normal line", ShadowLog.getLogsForTag("TSCISCONFIG").get(0).msg);
        assertEquals("error line", ShadowLog.getLogsForTag("TSCISCONFIG").get(1).msg);
    }
}
