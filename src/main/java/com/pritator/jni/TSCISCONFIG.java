/*
 * Loads a chain of native libraries when the class initializes and exposes their routines as
 * static methods. These cover log setup and writing, card operations named after file selection,
 * record read and update, challenge, authentication and PIN handling that return byte arrays, and
 * routines that take response bytes and return strings or an IccCardBean. Only the two logging
 * helpers have Java bodies; each forwards to the native TSLOG.
 */
package com.pritator.jni;

public class TSCISCONFIG {

    static {
        // Libraries load in this order, and the first failure skips every library after it. The
        // error is only printed, so the class still initializes and calls into an unloaded library
        // then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("ssl");
            System.loadLibrary("crypto");
            System.loadLibrary("curl");
            System.loadLibrary("TSCrypt");
            System.loadLibrary("TSCISCONFIG");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("Can't load TSCISCONFIG lib/n" + e.toString());
        }
    }

    public static native void iInitTSLOG(byte[] logPath, int logLevel);

    public static native void TSLOG(int level, byte[] log);

    public static void TSLOG_NORMAL(String strLog) {
        // getBytes uses the platform default charset, and a null strLog throws
        // NullPointerException before the native call.
        TSLOG(4, strLog.getBytes());
    }

    public static void TSLOG_ERROR(String strLog) {
        TSLOG(4, strLog.getBytes());
    }

    public static native byte[] SSSEFID(int sfi);

    public static native byte[] READRECORD(int recordNo, int sfi);

    public static native byte[] UPDATERECORD(int sfi, int recordNo, int len, byte[] data);

    public static native byte[] SELECTFILE(byte[] fileID, int length, int mode);

    public static native byte[] GETCHALLENGE(int length);

    public static native byte[] DELIVERYKEYPSAM(byte[] data, int length, byte keyIndex, byte keyVer, byte[] result);

    public static native byte[] CALAUTHCODEPSAM(int dataLen);

    public static native byte[] INTERNALAUTH(byte[] data);

    public static native byte[] EXTERNALAUTH(byte[] data, byte len);

    public static native byte[] VERIFYPIN(byte[] data);

    public static native byte[] CHANGEPIN(byte[] newpwd, byte[] oldpwd);

    public static native String GetAtrHis(byte[] data, int length, int type);

    public static native String GetFactors(byte[] data, byte[] vendor);

    public static native IccCardBean GetSsseAlg(byte[] data, int length, IccCardBean cardBean);

    public static native IccCardBean GetSsseVer(byte[] data, int length, IccCardBean cardBean);

    public static native IccCardBean GetBeanInfo(byte[] data, int length, IccCardBean cardBean);

    public static native IccCardBean GetReadEF0506Result(byte[] data, int length, int type, IccCardBean cardBean);

    public static native IccCardBean GetCalAuthCodeResult(byte[] data, int datalength, int length, IccCardBean cardBean);

    public static native String GetSWerr(int sw);

    public static native String GetM1CardNo(byte[] data);

    public static native boolean IsPritatorDev(byte[] data);

    public static native byte[] GETXY(int data);

    public static native IccCardBean iHSMJinZhou(byte[] api, byte[] pszSSSEKey, IccCardBean cardBean);

    public static native byte[] EXTERNALAUTHEx(byte[] data, byte[] result, int keyIndex);

    public static native IccCardBean iHSMGuangZhouiInit(byte[] api, byte[] dataTemp, byte[] randomTemp, IccCardBean cardBean);

    public static native IccCardBean iHSM1010001(byte[] api, byte[] ISAMNo, IccCardBean cardBean);

    public static native IccCardBean iHSM1011001(byte[] api, IccCardBean cardBean);

    public static native IccCardBean iHSM1020001(byte[] api, IccCardBean cardBean);

    public static native IccCardBean iHSM0000028(byte[] api, IccCardBean cardBean);

    public static native IccCardBean iHSM0000003(byte[] api, byte[] pszSSSEKey, IccCardBean cardBean);

    public static native String GetLibVer();
}
