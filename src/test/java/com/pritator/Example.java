package com.pritator;

import android.nfc.Tag;

import androidx.fragment.app.FragmentActivity;

import com.dzioe.id_card_reader_library.IDCardReader;
import com.example.psam.psamDev;
import com.pritator.readic.ReadCard;
import com.pritator.readid.ReadIDCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import standin.SocialSecurityCard;

/**
 * The library driven as an app would, under Robolectric: `mvn test -Dtest=Example`. It prints
 * what comes back and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** A card that the card platform issued, with its holder's records. */
    public static SocialSecurityCard card(int version, String cardCode) {
        // Records 0x05 to 0x0D come back through ReadCard as start and end date, card number, id
        // number, name, sex, nation, birth place and birth day. The name is split over 0x09 and
        // 0x4E, and ReadCardTest expects the two parts joined.
        return new SocialSecurityCard(version)
                .record(0x01, cardCode).record(0x02, "3").record(0x04, "440100D156000005")
                .record(0x05, "20200101").record(0x06, "20300101").record(0x07, "A12345678")
                .record(0x08, "440000199001011234").record(0x09, "张三").record(0x0A, "1")
                .record(0x0B, "01").record(0x0C, "440100").record(0x0D, "19900101").record(0x4E, "丰");
    }

    @Test
    public void run() {
        // The host's part: the device's serial and a version-3 card on the reader.
        ShadowBuild.setSerial("SN20261215");
        // ShadowCardIsoDep answers this tag's transceive calls from the card put on it.
        Tag tag = card(3, "440100D15600000500AB12CD34EF5678").putOnTag();

        ReadCard readCard = new ReadCard();
        // Gives 0 on success. ReadCardInfo needs no earlier iInitParms, and getOut then holds the
        // acknowledgement of its last upload, 0000003.
        int ret = readCard.ReadCardInfo(tag);
        System.out.println("ReadCardInfo: " + ret + ", err: " + ReadCard.getErr() + ", out: " + ReadCard.getOut());
        System.out.println("holder: " + ReadCard.getCardName() + " " + ReadCard.getCardId() + ", card " + ReadCard.getCardNum()
                + " (" + ReadCard.getCardDateStart() + "-" + ReadCard.getCardDateEnd() + "), code " + ReadCard.getCardCode()
                + ", version " + ReadCard.getCardVer() + ", sex " + ReadCard.getSex() + ", nation " + ReadCard.getNation()
                + ", born " + ReadCard.getBirthDay() + " in " + ReadCard.getBirthPlace());

        psamDev psam = new psamDev();
        // psam_pwr gives the ATR or null, and hex prints null as the text "null".
        System.out.println("PSAM ATR: " + hex(psam.psam_pwr(2)));
        // The length 5 covers the whole GET CHALLENGE command, which asks for 8 bytes.
        System.out.println("PSAM GET CHALLENGE: " + hex(psam.psam_apdu(2, new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x08}, 5)));
        // 0 when the slot was powered, -1 otherwise, as PsamDevTest checks.
        System.out.println("PSAM power down: " + psam.psam_pwd(2));
        // trim strips the trailing NUL bytes of the 128-byte version buffer, since String.trim
        // removes every character up to a space.
        System.out.println("PSAM version: " + new String(psam.getVersion()).trim());
        System.out.println("PSAM release: " + psam.releaseDev());

        ReadIDCard readIDCard = new ReadIDCard();
        // The reader is built on a FragmentActivity, so one is created and taken through its
        // lifecycle first.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A null listener is accepted and simply stored by the reader.
        int init = readIDCard.initIDCardReader(activity, null);
        IDCardReader reader = readIDCard.getReader();
        System.out.println("ID-card reader: " + init + ", serial " + reader.getSerialNumber() + ", brand " + reader.getBrand()
                + ", picture " + reader.isReadPicture() + ", started " + reader.isStarted());
        // The reader object is kept, so isReleased can be read after release.
        readIDCard.release();
        System.out.println("ID-card reader released: " + reader.isReleased());
    }

    /**
     * Null-safe because the PSAM calls give null when a slot is not powered.
     */
    private static String hex(byte[] bytes) {
        return bytes == null ? "null" : ReadCard.Bytes2HexString(bytes);
    }
}
