/*
 * Stand-in for the ID-card reader SDK's IDCardReader. The real one reads ID cards through its
 * maker's service under its own licence; this one keeps what it was given and whether it was
 * started and released, and reads no card.
 */
package com.dzioe.id_card_reader_library;

import androidx.fragment.app.FragmentActivity;

public class IDCardReader {

    private final FragmentActivity activity;
    private String serialNumber;
    private String brand;
    private boolean readPicture;
    private OnReadIDCardListener listener;
    private boolean started;
    private boolean released;

    public IDCardReader(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setReadPicture(boolean readPicture) {
        this.readPicture = readPicture;
    }

    public void setOnReadIDCardListener(OnReadIDCardListener listener) {
        this.listener = listener;
    }

    public void init() {
        started = true;
        released = false;
    }

    public void release() {
        started = false;
        released = true;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getBrand() {
        return brand;
    }

    public boolean isReadPicture() {
        return readPicture;
    }

    public OnReadIDCardListener getListener() {
        return listener;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isReleased() {
        return released;
    }
}
