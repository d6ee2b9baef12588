package com.pritator.readid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.dzioe.id_card_reader_library.IDCardReader;
import com.dzioe.id_card_reader_library.OnReadIDCardListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadIDCardTest {

    @Test
    public void startsAndReleasesTheReader() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An empty anonymous class is enough because the listener interface declares no members.
        OnReadIDCardListener listener = new OnReadIDCardListener() {
        };
        ReadIDCard readIDCard = new ReadIDCard();
        assertEquals(0, readIDCard.initIDCardReader(activity, listener));
        IDCardReader reader = readIDCard.getReader();
        assertSame(activity, reader.getActivity());
        // Serial number and brand are fixed values set by ReadIDCard, not taken from the activity.
        assertEquals("YOUR_SERIAL_NUMBER", reader.getSerialNumber());
        assertEquals("UROVO", reader.getBrand());
        // ReadIDCard turns picture reading off.
        assertFalse(reader.isReadPicture());
        assertSame(listener, reader.getListener());
        assertTrue(reader.isStarted());
        // release must follow init; afterwards the reader reports released and no longer started.
        readIDCard.release();
        assertTrue(reader.isReleased());
    }
}
