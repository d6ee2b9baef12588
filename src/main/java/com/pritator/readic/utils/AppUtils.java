/*
 * One shared instance converts between bytes and hex text by handing each call to
 * ReadCard.Bytes2HexString or Conversion.HexString2Bytes.
 */
package com.pritator.readic.utils;

import com.example.psam.Conversion;
import com.pritator.readic.ReadCard;

/**
 * APDU helpers shared by the card reading code.
 */
public class AppUtils {

    /**
     * Built eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final AppUtils INSTANCE = new AppUtils();

    public static AppUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The bytes as uppercase hex, "" for none.
     */
    public String getCmdStr(byte[] data) {
        return data == null ? "" : ReadCard.Bytes2HexString(data);
    }

    public byte[] hexStringToBytes(String hex) {
        return Conversion.HexString2Bytes(hex);
    }
}
