/*
 * Holds a result code, info text, algorithm type and card version, exposed only through getters
 * with no setters, and TSCISCONFIG's native routines take and return it.
 */
package com.pritator.jni;

public class IccCardBean {
    private int result;
    private String strInfo;
    private int algType;
    private int cardVer;

    public int GetResult() {
        return this.result;
    }

    public String GetInfo() {
        return this.strInfo;
    }

    public int GetAlgType() {
        return this.algType;
    }

    public int GetCardVer() {
        return this.cardVer;
    }
}
