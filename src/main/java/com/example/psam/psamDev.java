/*
 * Opens a PsamApi on /dev/ttyS3 at 115200 baud in the constructor, and every later call uses that
 * handle: power up a PSAM slot to get its ATR, exchange APDUs, power the slot down, read device
 * status, then releaseDev. Byte results are trimmed to the length the native call reports. A zero
 * or negative result is logged and returned as null, or as -1 for power-down.
 */
package com.example.psam;

import android.psam.PsamApi;
import android.util.Log;

public class psamDev {

    private static final String TAG = "PSAM_DEV";

    PsamApi mApi = null;

    public psamDev(){
        mApi = new PsamApi();
        mApi.initDeviceEx("/dev/ttyS3", 115200);
    }

    public byte[] psam_pwr(int psamSlot){
        byte[] atr = new byte[64];

        int ret = mApi.psam_pwr(500, psamSlot, atr);
        if(ret <= 0) {
            Log.e(TAG, "ATR is invalid");
            return null;
        }else{
            // ret is the count of ATR bytes written into the 64-byte buffer, so ret 13 yields a
            // 13-byte copy of that prefix.
            byte[] res = new byte[ret];
            System.arraycopy(atr, 0, res, 0, ret);
            return res;
        }
    }

    public byte[] psam_apdu(int psamSlot,byte[] apdu, int apduLen) {
        byte[] response = new byte[128];
        int dataLength;
        dataLength = mApi.psam_apdu(psamSlot, apdu, apduLen, response);

        if(dataLength <= 0){
            Log.e(TAG, "apdu commond send failed");
            return null;
        }else{
            byte[] res = new byte[dataLength];
            System.arraycopy(response, 0, res, 0, dataLength);
            return res;
        }
    }

    public int psam_pwd(int psamSlot){
        int ret = mApi.psam_pwd(psamSlot);

        if(ret <= 0){
            Log.e(TAG, "psam power down error!");
            return -1;
        }else{
            return 0;
        } 
    }

    public byte[] getVersion() {
        byte[] atr = new byte[128];
        int ret = mApi.getDevStatus(atr);

        if(ret <= 0)
        {
            Log.e(TAG, "psam power down error!");
            return null;
        }
        else
        {
            // Unlike the other calls, the whole 128-byte buffer is returned, not trimmed to ret.
            return atr;
        }
    }

    public int releaseDev(){

        return mApi.releaseDev();
    }

}
