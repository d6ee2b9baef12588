/*
 * Reads a contactless social security card over NFC and exchanges its data with a host security
 * module through the native TSCISCONFIG calls, keeping every result in static fields that the
 * getters expose. iInitParms must run first: it passes a URL, a platform id and an identity string
 * built from the device serial to the native side. iReadCardBas then selects the card environment,
 * reads the card code and version records and collects random numbers from the card. It sends
 * these to iHSM1010001, uses the returned keys for external and internal authentication, reads the
 * personal records and uploads a summary. The reflux and QR check methods hand their input strings
 * to one native call each. All state is static, so every instance shares it and each call
 * overwrites what an earlier one left.
 */
package com.pritator.readic;

import android.bld.DeviceManager;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.example.psam.Conversion;
import com.example.psam.psamDev;
import com.pritator.jni.IccCardBean;
import com.pritator.jni.TSCISCONFIG;
import com.pritator.readic.utils.AppUtils;
import com.pritator.readic.utils.LogUntil;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;

public class ReadCard {
    private static OPTHSM optType = OPTHSM.INIT_VAL;         //当前操作类型
    /**
     * Holds the hex text of the select-environment reply, written by iReadCardBas.
     */
    private static String m_strRes = "";                    //返回数据
    private static String m_strErr = "";                    //错误信息
    private static String m_strAtrHis = "";                 //复位历史字节
    private static String m_strCardCode = "";               //卡识别码
    private static String m_strCardVer = "";                //卡版本
    private static String m_strCardNum = "";                //卡号
    private static String m_strCardDateStart = "";          //启用日期
    private static String m_strCardDateEnd = "";            //失效日期
    private static String m_strCardType = "";               //卡类型字
    private static String m_strCardDeptNo = "";             //发卡部门代码
    private static String m_strCardId = "";                 //证件号码
    private static String m_strCardName = "";               //姓名
    private static String m_strSex = "";                    //性别代码
    private static String m_strBirthPlace = "";             //出生地代码
    private static String m_strBirthDay = "";               //出生日期
    private static String m_strNation = "";                 //民族代码
    private static String m_strJYStr = "";
    /**
     * Algorithm type from GetSsseVer; it is printed as two hex digits in the step-one string, and
     * a value of 3 forces m_cardVer to 3.
     */
    private static int m_algType = 0;
    /**
     * Card generation from GetSsseVer: 3 selects four random numbers and external authentication,
     * 1 or 2 expects a single key field, and any value but 1 adds the name extension read.
     */
    private static int m_cardVer = 0;
    /**
     * First six characters of the card code, set near the end of a successful card read.
     */
    private static String m_strCityCode = "";
    private static String m_strSSCardNo = "";
    /**
     * After a card read this is the step-one string, then the HSM error info on failure, or the
     * read summary after a successful upload; after a reflux or check call it is that call's info.
     */
    private static String m_strOut = "";                    //输出
    /**
     * Carries the first card random number from step one to the internal authentication, where it
     * is placed in front of the second half of the first returned key.
     */
    private static String strHsmSave = "";                    //临时变量HSM,读卡器间传递临时变量
    /**
     * Read summary built after the personal records are read; it is moved into m_strOut and
     * emptied once the upload succeeds, and kept when the upload fails.
     */
    private static String m_striReadCardBasInfo = "";          //读卡基本信息
    /**
     * Set by iInitParms to the serial plus eight zeros and used as the terminal field of the read
     * summary, so iInitParms must run before iReadCardBas.
     */
    private static String m_strZDJQBH = "";              //终端机器编号
    /**
     * Created in sendAPDUCommand just before the PSAM slot is powered.
     */
    private psamDev mDev;

    //类对外接口
    public static String getOut() {
        // Every getter returns a static field that starts as an empty string and keeps the value
        // from the most recent call that wrote it.
        return m_strOut;
    }

    public static String getErr() {
        // Empty after a successful init or read; after a reflux or check call it holds the same
        // info as getOut whatever the result.
        return m_strErr;
    }

    public static String getCardCode() {
        return m_strCardCode;
    }

    public static String getCardVer() {
        return m_strCardVer;
    }

    public static String getCardId() {
        return m_strCardId;
    }

    public static String getCardName() {
        return m_strCardName;
    }

    public static String getCardNum() {
        return m_strCardNum;
    }

    public static String getCardDateStart() {
        return m_strCardDateStart;
    }

    public static String getCardDateEnd() {
        return m_strCardDateEnd;
    }

    public static String getStrCardType() {
        return m_strCardType;
    }

    public static String getCardDeptNo() {
        return m_strCardDeptNo;
    }

    public static String getSex() {
        return m_strSex;
    }

    public static String getBirthPlace() {
        return m_strBirthPlace;
    }

    public static String getBirthDay() {
        return m_strBirthDay;
    }

    public static String getNation() {
        return m_strNation;
    }

    public static String getJYStr() {
        return m_strJYStr;
    }

    public static String getAtrHis() {
        return m_strAtrHis;
    }

    public static String getCityCode() {
        return m_strCityCode;
    }

    public static String getSSCardNo() {
        return m_strSSCardNo;
    }
    public static String getstriReadCardBasInfo() {
        return m_striReadCardBasInfo;
    }
    public static String getstrZDJQBH() {
        return m_strZDJQBH;
    }


    /**
     *
     *PSAM模块电源控制节点
     *gpio_control(SCAN_WAKE_PATH, 1);
     */

    String SCAN_WAKE_PATH = "/proc/gpiocontrol/set_sam";
    //进行电源管理的控制
    public void gpio_control(String path, int state) {

        // Values other than 0 and 1 are ignored and nothing is written.
        if (state == 0 || state == 1) {
            try {

                // Each call opens the node for overwrite and writes a single character, "1" or
                // "0".
                FileWriter fileWriter = new FileWriter(new File(path));
                if (state == 1) {
                    fileWriter.write("1");
                } else if (state == 0){
                    fileWriter.write("0");
                }
                fileWriter.close();
                // Blocks the caller for one second after each write; any IO or interrupt failure
                // is only printed, so the caller cannot tell that the write failed.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //字节数组转十六进制字符串
    public static String Bytes2HexString(byte[] b) {
        // Each byte is masked with 0xFF so negative bytes map to 0..255, then padded to two digits
        // and upper-cased; for example {0x0A, (byte)0xF3} gives "0AF3". An empty array gives ""
        // and a null array throws.
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    //第一个接口:
    public int ReadCardInfo(Tag tag) {
        DeviceManager m_DeviceManager = new DeviceManager();
        Log.d("ReadCard", "============1=============");
        int iRet = -1;
        int iType = 3;

        String strOut = "";
        // Scene code that iReadCardBas passes to iHSM1010001 together with the step-one string.
        String SceneCode = "000001";
        String url = "https://card-platform.example/prod-api/outInterface/api/r0/doPost";
        String platformId = "PLATFORM_ID";

        //--------第一步;初始化工作  返回0 成功-------------------
        iRet = iInitParms(url,platformId);
        // getErr is empty here on success because iInitParms clears it.
        strOut = "iInitParms：" + iRet + "。错误信息：" + getErr();
        Log.d("ReadCard", "iInitParms strOut: " + strOut);
        if (iRet != 0)
            return iRet;
        //---------第二步 读卡-------------------
        iRet = iReadCardBas(tag, iType, SceneCode);
        strOut = "iReadCardBas：" + iRet + "。错误信息：" + getErr();
        Log.d("ReadCard", "iReadCardBas 22 strOut: " + strOut);
        // After a successful read, getOut holds the pipe-separated read summary.
        Log.d("ReadCard", "iReadCardBas 33 strOut: " + ReadCard.getOut());

        // A platform initialisation or card read failure stops the sequence. The three upload calls
        // below run only after a successful read.
        if (iRet != 0)
            return iRet;

        //1.身份证信息回流
        String strSFZ = "张三|男|汉|20250827|广东省广州市天河区示例路1号|44000020200101|茂名市公安局|2024.04.17|2044.04.17|";
        Log.d("ReadCard", "strSFZ:" + strSFZ);
        // The sample record is pipe-separated with a trailing pipe and is sent as GB18030 bytes.
        int iret2 = iReadCertInfoReflux(strSFZ);
        strOut = "iReadCertInfoReflux：" + iret2 + "。错误信息：" + getErr();
        Log.d("ReadCard", "iReadCertInfoReflux 22 strOut: " + strOut);
        Log.d("ReadCard", "iReadCertInfoReflux 33 strOut: " + ReadCard.getOut());
        TSCISCONFIG.TSLOG_NORMAL("iReadCertInfoReflux end");

        //2.业务数据回流
        String dataStr = "张三|01|440000199001011234|13800000000|123456789|95533|05|其他业务|000002|肇庆市某某景区|2024112233|购买门票50元|2206000|2206000|50.00|";
        // Business data uses the same pipe-separated layout with a trailing pipe; the result is
        // only logged.
        int iret3 = iBusinessReflux(dataStr);
        strOut = "iBusinessReflux：" + iret3 + "。错误信息：" + getErr();
        Log.d("ReadCard", "iBusinessReflux 22 strOut: " + strOut);
        Log.d("ReadCard", "iBusinessReflux 33 strOut: " + strOut + ReadCard.getOut());
        TSCISCONFIG.TSLOG_NORMAL("iBusinessReflux end");

        //3.电子社保卡二维码校验
        String datain = "01|图书馆|000001|";
        String qrCode = "9200000012034034151155";


        // The QR code is sent as default-charset bytes, while the accompanying data is encoded as
        // GB18030.
        int iret4 = iCheckESSCard(qrCode, datain);
        strOut = "iCheckESSCard：" + iret4 + "。错误信息：" + getErr();
        Log.d("ReadCard", "iCheckESSCard 22 strOut: " + strOut);
        Log.d("ReadCard", "iCheckESSCard 33 strOut: " + ReadCard.getOut());
        TSCISCONFIG.TSLOG_NORMAL("iBusinessReflux end");
        Log.d("ReadCard", "=============2============");
        // The result is that of iReadCardBas (or of iInitParms, when it fails). The codes from the
        // three upload calls are logged but not returned, and getOut/getErr now hold the last
        // upload's info.
        return iRet;

    }

    /**
     * Sends a fixed command sequence to the card and to the PSAM slot and only logs each reply:
     * historical bytes, environment select, application select, random number, library version,
     * then PSAM power and a random number request on slot 2.
     */
    private void sendAPDUCommand(Tag tag) {

        IsoDep isoDep = IsoDep.get(tag);
        // A tag without IsoDep support is skipped without any log entry.
        if (isoDep == null)
            return;
        try {
            isoDep.connect();
        /*01. 读取卡片的物理ATR*/
            byte[] historicalBytes = isoDep.getHistoricalBytes();
            String mAtrStr = AppUtils.getInstance().getCmdStr(historicalBytes);
            LogUntil.e("AtrHis ===" + mAtrStr);

        /*02. 选择社保环境*/
            byte[] environmentResponse = isoDep.transceive(TSCISCONFIG.SSSEFID(1));
            mAtrStr = AppUtils.getInstance().getCmdStr(environmentResponse);
            LogUntil.e("response2====" + mAtrStr);

        /*03. 选择社会保障应用*/
            byte[] mSELECT = AppUtils.getInstance().hexStringToBytes("00A404000F7378312E73682EC9E7BBE1B1A3D5CF");
            byte[] response = isoDep.transceive(mSELECT);
            mAtrStr = AppUtils.getInstance().getCmdStr(response);
            LogUntil.e("wlStr====" + mAtrStr);
        /*04. 获取随机数*/
            mSELECT = AppUtils.getInstance().hexStringToBytes("0084000008");
            response = isoDep.transceive(mSELECT);
            mAtrStr = AppUtils.getInstance().getCmdStr(response);
            LogUntil.e("wlStr====" + mAtrStr);


            String retStr = TSCISCONFIG.GetLibVer();
            Log.e("GetLibVer", "，输出信息为:" + retStr);

            // The PSAM module is powered through the proc node, including gpio_control's
            // one-second wait, before psam_pwr is called.
            gpio_control(SCAN_WAKE_PATH, 1);
        /*PSAM卡上电*/
            mDev = new psamDev();
            //======================================================================
            byte[] res = mDev.psam_pwr(2);
            // A null power-up reply ends the sequence, and the finally block still closes the card
            // connection.
            if (res == null) {
                Log.e("com.idata.nfcdemo", "res == null");
                return;
            } else {
                Log.e("com.idata.nfcdemo", "发送Apdu返回数据: ===========================================");
                Log.e("com.idata.nfcdemo", "发送Apdu返回数据: " + Bytes2HexString(res) + " size: " + res.length);
            }

            byte[] mApdu = null;
            // Slot 2 matches the slot passed to psam_pwr.
            int mPsamSlot = 2;
            mApdu = Conversion.HexString2Bytes("0084000008");
            res = mDev.psam_apdu(mPsamSlot, mApdu, mApdu.length);
            if (res == null) {
                return;
            } else {
                Log.e("com.idata.nfcdemo", "发送Apdu返回数据: 22");
                Log.e("com.idata.nfcdemo", "发送Apdu返回数据: " + Bytes2HexString(res) + " size: " + res.length);
            }
            //======================================================================

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on every exit path, including the early returns inside the try.
                isoDep.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


/*
* 读取sn号
*
* */
    public String iGetSN() {
            // Reads the serial from a fresh DeviceManager on every call; nothing is cached.
            DeviceManager m_DeviceManager = new DeviceManager();
            String strSN = m_DeviceManager.getSN();
            Log.d("ReadCard", "strSN: " + strSN);
            return strSN;
    }

        //初始化函数
    public int iInitParms(String url, String platformId) {
        Log.d("ReadCard", "==========iInitParms===============");
        //读SN
        String strSN = iGetSN();
        TSCISCONFIG.TSLOG_NORMAL("iGetSN GetResult:" + strSN);
        // For example, serial "AB12" gives terminal number "AB1200000000".
        m_strZDJQBH = strSN + "00000000";
        // Identity string: the serial padded with twenty zeros, followed by fixed fields, each
        // ending in a pipe; it contains Chinese text, so it is encoded as GB18030 below.
        String UID = strSN + "00000000000000000000" + "|" + "pos" + "|" + "demo" + "|" + "示例" + "|";
        IccCardBean retBean = new IccCardBean();
        try {

            byte[] rdsn = UID.getBytes("GB18030");
            // url and platformId are converted with the platform default charset, not GB18030.
            retBean = TSCISCONFIG.iHSMGuangZhouiInit(url.getBytes(), platformId.getBytes(), rdsn, retBean);
        } catch (UnsupportedEncodingException e) {
            // If the encoding is missing, the freshly constructed bean is checked below, so the
            // result then depends on IccCardBean's initial values.
            System.err.println("不支持的编码: " + e.getMessage());
        }

        TSCISCONFIG.TSLOG_NORMAL("iHSMGuangZhouiInit GetResult:" + retBean.GetResult());
        TSCISCONFIG.TSLOG_NORMAL("iHSMGuangZhouiInit GetInfo:" + retBean.GetInfo());
        // On failure m_strOut keeps its previous value and the native code and info are passed
        // back to the caller.
        if (retBean.GetResult() != 0) {
            TSCISCONFIG.TSLOG_ERROR("iHSMGuangZhouiInit != 0 ");
            m_strErr = retBean.GetInfo();
            return (retBean.GetResult());
        } else {
            // Both shared strings are cleared so that later steps start without stale text.
            m_strOut = "";
            m_strErr = "";
        }
        Log.d("ReadCard", "iInitParms END");
        return 0;
    }

    //读卡函数
    public int iReadCardBas(Tag tag, int iType, String SceneCode) {
        TSCISCONFIG.TSLOG_NORMAL("iReadCardBas_HSM_Step1Ex start");
        // A tag without IsoDep returns -11 before any connection is attempted.
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            m_strErr = "读卡器连接失败";
            return -11;
        }
        try {
            isoDep.connect();

            //获取设备唯一标识符
            iGetSN();
            IccCardBean retBean = new IccCardBean();
            byte[] bRcv = null;
            int iRet = -1;
            // Error text is reset so that a failure message from an earlier read does not remain.
            m_strErr = "";

            //01. 读取卡片的物理ATR
            byte[] historicalBytes = isoDep.getHistoricalBytes();
            m_strAtrHis = AppUtils.getInstance().getCmdStr(historicalBytes);
            // Empty historical bytes return -20; like every return in this try, this one runs the
            // finally block, which closes the connection.
            if (m_strAtrHis.isEmpty()) {
                TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step1Ex end, GetAtrHis fail");
                m_strErr = "获取复位信息历史字节出错";
                return -20;
            }

            //02. 选择社保环境
            bRcv = isoDep.transceive(TSCISCONFIG.SSSEFID(1));
            // Each card exchange counts as failed when the reply is null or shorter than the two
            // status bytes, and every such failure returns -13.
            if ((bRcv == null) || (bRcv.length < 2)) {
                iRet = -13;
                TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step1Ex end, ICCReaderAPDU[SSSEFID(1)] fail");
                isoDep.close();
                m_strErr = "POS底层指令交互出错";
                return iRet;
            }
            m_strRes = AppUtils.getInstance().getCmdStr(bRcv);
            // The native result code is returned unchanged as this method's result, with the
            // native info appended to the message.
            retBean = TSCISCONFIG.GetSsseAlg(bRcv, bRcv.length, retBean);
            if (retBean.GetResult() != 0) {
                TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step1Ex end, GetSsseAlg fail:" + retBean.GetResult());
                isoDep.close();
                m_strErr = "选择社保环境操作失败，" + retBean.GetInfo();
                return retBean.GetResult();
            }

            // 03. 获取卡识别码
            bRcv = isoDep.transceive(TSCISCONFIG.READRECORD(1, 0x28));
            if ((bRcv == null) || (bRcv.length < 2)) {
                iRet = -13;
                TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step1Ex end, ICCReaderAPDU[READRECORD(1)] fail");
                isoDep.close();
                m_strErr = "修改社保密码POS底层指令交互出错";
                return iRet;
            }

            //解析卡识别码
            retBean = TSCISCONFIG.GetReadEF0506Result(bRcv, bRcv.length, 1, retBean);
            if (retBean.GetResult() != 0) {
                TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step1Ex end, GetReadEF0506Result fail:" + retBean.GetResult());
                m_strErr = "读记录操作失败，" + retBean.GetInfo();
                isoDep.close();
                return (retBean.GetResult());
            } else {
                //记录卡识别码
                m_strCardCode = retBean.GetInfo();
                // The code must be exactly 32 characters, because the city code and the step-one
                // string later take its first six characters.
                if (m_strCardCode.length() != 32) {
                    TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step1_Rf end, strCardCode error");
                    m_strErr = "卡识别码格式有误";
                    isoDep.close();
                    return -20;
                }
            }
            //04. 读取卡版本记录
            bRcv = isoDep.transceive(TSCISCONFIG.READRECORD(3, 0x28));
            if ((bRcv == null) || (bRcv.length < 2)) {
                iRet = -13;
                TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step1Ex end, ICCReaderAPDU[READRECORD(3)] fail");
                isoDep.close();
                m_strErr = "POS底层指令交互出错";
                return iRet;
            }

            //解析算法类型和卡版本
            retBean = TSCISCONFIG.GetSsseVer(bRcv, bRcv.length, retBean);
            if (retBean.GetResult() != 0) {
                TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step1Ex end, GetSsseVer error:" + retBean.GetResult());
                m_strErr = "取卡版本操作失败，" + retBean.GetInfo();
                isoDep.close();
                return (retBean.GetResult());
            } else {
                //解析卡类型
                m_strCardVer = retBean.GetInfo();
                //得到算法类型
                m_algType = retBean.GetAlgType();
                //获取cardVer
                m_cardVer = retBean.GetCardVer();
                //算法类型为3时按第三代卡处理
                if (m_algType == 3) {
                    m_cardVer = 3;
                }
            }

            // Sized four so that the format below always has four slots; when only two numbers are
            // drawn, slots 2 and 3 stay empty strings.
            String[] strRandom = {"", "", "", ""};
            // Generation 3 cards draw four random numbers with GETCHALLENGE(8); every other
            // generation draws two.
            int randomCount = (m_cardVer == 3) ? 4 : 2;
            for (int i = 0; i < randomCount; i++) {
                // 05. 调用GETCHALLENGE指令提取随机数
                bRcv = isoDep.transceive(TSCISCONFIG.GETCHALLENGE(8));
                if ((bRcv == null) || (bRcv.length < 2)) {
                    iRet = -13;
                    TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step1Ex end, ICCReaderAPDU[GETCHALLENGE] fail");
                    isoDep.close();
                    m_strErr = "POS底层指令交互出错";
                    return iRet;
                }

                //解析取随机数
                retBean = TSCISCONFIG.GetBeanInfo(bRcv, bRcv.length, retBean);
                if (retBean.GetResult() != 0) {
                    TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step1Ex end, GetBeanInfo[GETCHALLENGE] fail:" + retBean.GetResult());
                    m_strErr = "取随机数失败，" + retBean.GetInfo();
                    isoDep.close();
                    return (retBean.GetResult());
                } else {
                    strRandom[i] = retBean.GetInfo();
                }
            }
            // Example: card code "110100" plus 26 more characters, algorithm type 3 and randoms R0
            // to R3 give "110100|<atr>|03|<code>|R0|R1|R3|R2|"; the fourth random comes before the
            // third, and a two-random card ends with "|R0|R1|||".
            m_strOut = String.format("%s|%s|%02X|%s|%s|%s|%s|%s|", m_strCardCode.substring(0, 6), m_strAtrHis, m_algType,
                    m_strCardCode, strRandom[0], strRandom[1], strRandom[3], strRandom[2]);
            strHsmSave = strRandom[0];

            TSCISCONFIG.TSLOG_NORMAL("iReadCardBas_HSM_Step1Ex end");
            TSCISCONFIG.TSLOG_NORMAL("iReadCardBas_HSM_Step1Ex end m_strOut:" + m_strOut);
        /*****************************************Step1底层动作结束**********************************************/
                retBean = TSCISCONFIG.iHSM1010001(m_strOut.getBytes(), SceneCode.getBytes(), retBean);
                TSCISCONFIG.TSLOG_NORMAL("iHSM1010001 GetResult:" + retBean.GetResult());
                TSCISCONFIG.TSLOG_NORMAL("iHSM1010001 GetInfo:" + retBean.GetInfo());
                if (retBean.GetResult() != 0) {
                    TSCISCONFIG.TSLOG_ERROR("iHSM1010001 != 0 ");
                    m_strErr = retBean.GetInfo();
                    m_strOut = retBean.GetInfo();
                    return (retBean.GetResult());
                }
                //解出明文
                String strStep2 = retBean.GetInfo();
                TSCISCONFIG.TSLOG_NORMAL("strStep2:" + strStep2);
    /********************************************Step2底层动作开始********************************************/
                m_strErr = "";
                // A null decrypted result returns -23 without further card traffic.
                if (strStep2 == null) {
                    TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2Ex end:please check pKey");
                    m_strErr = "传入数据不合法";
                    isoDep.close();
                    return -23;
                }
                // String.split drops trailing empty fields, so "K|" counts as one field.
                // Generation 1 and 2 need exactly one field, generation 3 needs two with the
                // second 32 characters long, and any other generation skips both checks.
                String[] KeyValue = strStep2.split("\\|");// 进行判断格式

                if ((m_cardVer == 1) || (m_cardVer == 2)) {
                    if (KeyValue.length != 1) {
                        TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2Ex end:please check pKey");
                        m_strErr = "传入数据不合法";
                        isoDep.close();
                        return -23;
                    }
                } else if (m_cardVer == 3) {
                    if ((KeyValue.length != 2) || (KeyValue[1].length() != 32)) {
                        TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2Ex end:please check pKey length");
                        m_strErr = "传入数据不合法";
                        isoDep.close();
                        return -23;
                    }
                    //第三代卡要先做外部认证
                    byte UserId = (byte) 0x0A;
                    // The second key's two 16-character halves are passed as separate byte arrays
                    // with user id 0x0A; this must succeed before the internal authentication
                    // below.
                    bRcv = isoDep.transceive(TSCISCONFIG.EXTERNALAUTHEx(KeyValue[1].substring(0, 16).getBytes(), KeyValue[1].substring(16, 32).getBytes(), UserId));
                    if ((bRcv == null) || (bRcv.length < 2)) {
                        iRet = -13;
                        TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2Ex end, ICCReaderAPDU[EXTERNALAUTH] fail");
                        isoDep.close();
                        m_strErr = "POS底层指令交互出错";
                        return iRet;
                    }
                    //验证结果解析
                    retBean = TSCISCONFIG.GetBeanInfo(bRcv, bRcv.length, retBean);
                    if (retBean.GetResult() != 0) {
                        TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2 end, GetBeanInfo[EXTERNALAUTH] fail:" + retBean.GetResult());
                        m_strErr = "外部认证指令操作失败，" + retBean.GetInfo();
                        isoDep.close();
                        return (retBean.GetResult());
                    }
                }
                //判断明文码值是否合法
                if (KeyValue[0].length() != 32) {
                    TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2_Rf end:please check pKey length");
                    m_strErr = "传入数据不合法";
                    isoDep.close();
                    return -23;
                }
                TSCISCONFIG.TSLOG_NORMAL("strHsmSave:" + strHsmSave);
                // Input for the internal authentication is the first random followed by the second
                // half of the first key; for example, random R0 and key K give R0 +
                // K.substring(16, 32).
                String strRandomSrc = strHsmSave + KeyValue[0].substring(16, 32);
                TSCISCONFIG.TSLOG_NORMAL("strHsmSave:" + strHsmSave);
                // 第六步，调用INTERNALAUTH指令内部认证
                bRcv = isoDep.transceive(TSCISCONFIG.INTERNALAUTH(strRandomSrc.getBytes()));
                if ((bRcv == null) || (bRcv.length < 2)) {
                    iRet = -13;
                    TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2Ex end, ICCReaderAPDU[INTERNALAUTH]  fail");
                    isoDep.close();
                    m_strErr = "POS底层指令交互出错";
                    return iRet;
                }
                // A status of 0x61 means reply data is waiting and the last byte gives its length,
                // so GETXY fetches that data before it is parsed.
                if (bRcv[bRcv.length - 2] == 0x61) {
                    // 根据61返回，调用获取响应指令
                    int len = bRcv[bRcv.length - 1];
                    bRcv = isoDep.transceive(TSCISCONFIG.GETXY(len));
                    if ((bRcv == null) || (bRcv.length < 2)) {
                        iRet = -13;
                        TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2Ex end, ICCReaderAPDU[GETXY]  fail");
                        isoDep.close();
                        m_strErr = "POS底层指令交互出错";
                        return iRet;
                    }


                }
                // 只提取数据区字符串
                retBean = TSCISCONFIG.GetBeanInfo(bRcv, bRcv.length, retBean);
                if (retBean.GetResult() != 0) {
                    TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2_Rf end, GetBeanInfo[INTERNALAUTH] fail:" + retBean.GetResult());
                    m_strErr = "内部认证指令操作失败，" + retBean.GetInfo();
                    isoDep.close();
                    return (retBean.GetResult());
                } else {
                    //判断卡内返回的认证结果与预期是否一致
                    if (KeyValue[0].substring(0, 16).compareTo(retBean.GetInfo()) != 0) {
                        TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2_Rf end, InternalAuth equals fail");
                        m_strErr = "内部认证失败（用户卡不合法）";
                        isoDep.close();
                        return -21;
                    }
                }
                //提出个人基本信息
                int[] iSSSEP1 = {0x02, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D};
                int[] iSSSEP2 = {0x28, 0x28, 0x28, 0x28, 0x28, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,};
                String[] SSSEBasStr = new String[iSSSEP1.length];
                for (int i = 0; i < iSSSEP1.length; i++) {
                    bRcv = isoDep.transceive(TSCISCONFIG.READRECORD(iSSSEP1[i], iSSSEP2[i]));
                    if ((bRcv == null) || (bRcv.length < 2)) {
                        iRet = -13;
                        TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2_Rf end, v[READRECORD] fail");
                        isoDep.close();
                        m_strErr = "POS底层指令交互出错";
                        return iRet;
                    }
                    retBean = TSCISCONFIG.GetReadEF0506Result(bRcv, bRcv.length, iSSSEP1[i], retBean);
                    if (retBean.GetResult() != 0) {
                        //解析数据失败
                        TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2_Rf end, GetReadEF0506Result error:" + retBean.GetResult());
                        m_strErr = "读记录操作失败，" + retBean.GetInfo();
                        isoDep.close();
                        return (retBean.GetResult());
                    } else {
                        SSSEBasStr[i] = retBean.GetInfo();
                    }
                }
                // Index 6 is record 0x09; the index-to-field mapping below follows the order of
                // iSSSEP1.
                m_strCardName = SSSEBasStr[6];
                // Any generation other than 1 also reads record 0x4E and appends its text to the
                // name.
                if (m_cardVer != 1) {
                    //会有姓名拓展
                    bRcv = isoDep.transceive(TSCISCONFIG.READRECORD(0x4E, 0x30));
                    if ((bRcv == null) || (bRcv.length < 2)) {
                        TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2_Rf end, ICCReaderAPDU[READRECORD(4E)] fail");
                        m_strErr = "POS底层指令交互出错";
                        isoDep.close();
                        return -13;
                    } else {
                        retBean = TSCISCONFIG.GetReadEF0506Result(bRcv, bRcv.length, 0x4E, retBean);
                        if (retBean.GetResult() != 0) {
                            //解析数据失败
                            TSCISCONFIG.TSLOG_ERROR("iReadCardBas_HSM_Step2_Rf end, GetReadEF0506Result[4E] error:" + retBean.GetResult());
                            m_strErr = "读姓名扩展操作失败，" + retBean.GetInfo();
                            isoDep.close();
                            return (retBean.GetResult());
                        } else {
                            m_strCardName = m_strCardName + retBean.GetInfo();
                        }
                    }
                }
                //解析结果
                if (SSSEBasStr[4].length() > 9) {
                    m_strCardNum = SSSEBasStr[4].substring(0, 9);
                } else {
                    m_strCardNum = SSSEBasStr[4];
                }
                m_strCardType = SSSEBasStr[0];                  //卡类型
                m_strCardDeptNo = SSSEBasStr[1];                //发卡部门代码
                m_strCardDateStart = SSSEBasStr[2];             //启用日期
                m_strCardDateEnd = SSSEBasStr[3];               //失效日期
                m_strCardId = SSSEBasStr[5];                    //证件号码
                m_strSex = SSSEBasStr[7];                       //性别代码
                m_strNation = SSSEBasStr[8];                    //民族代码
                m_strBirthPlace = SSSEBasStr[9];                //出生地代码
                m_strBirthDay = SSSEBasStr[10];                 //出生日期
    /*****************************************Step2底层动作结束**********************************************/
            isoDep.close();
            //格式转换
            //城市代码|证件号码|社保卡号|卡识别码|姓名|复位历史字节|卡版本|有效期起|有效期止|终端机器编号|000000000000
             m_strCityCode = ReadCard.getCardCode().substring(0, 6);
             // The summary ends with a trailing pipe, and its terminal field is only filled when
             // iInitParms ran first.
             m_striReadCardBasInfo = m_strCityCode + "|" + ReadCard.getCardId() + "|" + ReadCard.getCardNum() + "|" + ReadCard.getCardCode() + "|" + ReadCard.getCardName() + "|"
                                + ReadCard.getAtrHis() + "|" + ReadCard.getCardVer() + "|" + ReadCard.getCardDateStart()+ "|"  + ReadCard.getCardDateEnd()+ "|" + ReadCard.getstrZDJQBH() + "|" + "000000000000" +"|";
             TSCISCONFIG.TSLOG_NORMAL("iReadCardBas_HSM_Step2Ex end:" + m_striReadCardBasInfo);
             TSCISCONFIG.TSLOG_NORMAL("iReadCardBas_HSM_Step2Ex end");
            //读卡信息上送
            try {
                 // GB18030 is used because the summary can contain the Chinese name; if the
                 // encoding is missing, the bean from the previous native call is checked instead.
                 retBean = TSCISCONFIG.iHSM1011001(m_striReadCardBasInfo.getBytes("GB18030"), retBean);
            } catch (UnsupportedEncodingException e) {
                System.err.println("不支持的编码: " + e.getMessage());
            }
            TSCISCONFIG.TSLOG_NORMAL("iHSM1011001 GetResult:" + retBean.GetResult());
            TSCISCONFIG.TSLOG_NORMAL("iHSM1011001 GetInfo:" + retBean.GetInfo());
            // On upload failure the summary stays in m_striReadCardBasInfo and m_strOut still
            // holds the step-one string.
            if (retBean.GetResult() != 0) {
                TSCISCONFIG.TSLOG_ERROR("iHSM1011001 != 0 ");
                m_strErr = retBean.GetInfo();
                return (retBean.GetResult());
            } else {
                // The summary becomes the method's output and the working field is emptied.
                m_strOut = m_striReadCardBasInfo;
                m_striReadCardBasInfo = "";
            }
            return 0;
        } catch (Exception e) {
            // Any exception, such as a lost tag during transceive, is only printed, and the method
            // then falls through to the -11 return below.
            e.printStackTrace();
        } finally {
                try {
                    // Also runs after a successful read and after earlier explicit close calls;
                    // close errors are only printed.
                    isoDep.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // Reached only when an exception was thrown inside the try block.
        m_strErr = "读卡器连接失败";
        return -11;
    }

    //身份证信息回流接口
    public int iReadCertInfoReflux(String CertInfo) {
        Log.d("ReadCard", "==========iReadCertInfoReflux===============");
        int iRet = -1;
        IccCardBean retBean = new IccCardBean();
        try {
            // The ID record is sent as GB18030; if the encoding is missing, the untouched new bean
            // is read below.
            retBean = TSCISCONFIG.iHSM1020001(CertInfo.getBytes("GB18030"), retBean);
        } catch (UnsupportedEncodingException e) {
            //不支持的编码处理
            System.err.println("不支持的编码: " + e.getMessage());
        }
        TSCISCONFIG.TSLOG_NORMAL("iHSM1020001 GetResult:" + retBean.GetResult());
        TSCISCONFIG.TSLOG_NORMAL("iHSM1020001 GetInfo:" + retBean.GetInfo());
        // Output and error text both receive the native info whatever the result, so callers must
        // use the return code to tell success from failure.
        m_strOut = retBean.GetInfo();
        m_strErr = retBean.GetInfo();
        iRet = retBean.GetResult();
        Log.d("ReadCard", "iReadCertInfoReflux  END");
        return iRet;
    }

    //业务数据回流接口
    public int iBusinessReflux(String Data) {
        Log.d("ReadCard", "==========iBusinessReflux===============");
        int iRet = -1;
        IccCardBean retBean = new IccCardBean();
        try {
            // Business data is sent as GB18030, and both shared strings get the native info, as in
            // the ID upload.
            retBean = TSCISCONFIG.iHSM0000028(Data.getBytes("GB18030"), retBean);
        } catch (UnsupportedEncodingException e) {
            //不支持的编码处理
            System.err.println("不支持的编码: " + e.getMessage());
        }
        TSCISCONFIG.TSLOG_NORMAL("iHSM0000028 GetResult:" + retBean.GetResult());
        TSCISCONFIG.TSLOG_NORMAL("iHSM0000028 GetInfo:" + retBean.GetInfo());
        m_strOut = retBean.GetInfo();
        m_strErr = retBean.GetInfo();
        iRet = retBean.GetResult();

        Log.d("ReadCard", "iBusinessReflux  END");
        return iRet;
    }


    //电子社保卡二维码校验接口
    public int iCheckESSCard(String qrCode, String data) {
        Log.d("ReadCard", "==========iCheckESSCard===============");
        int iRet = -1;
        IccCardBean retBean = new IccCardBean();
        try {
            // Only the data string is encoded as GB18030; the QR code uses the default charset,
            // and the result handling matches the two upload methods.
            retBean = TSCISCONFIG.iHSM0000003(qrCode.getBytes(), data.getBytes("GB18030"), retBean);
        } catch (UnsupportedEncodingException e) {
            //不支持的编码处理
            System.err.println("不支持的编码: " + e.getMessage());
        }
        TSCISCONFIG.TSLOG_NORMAL("iHSM0000003 GetResult:" + retBean.GetResult());
        TSCISCONFIG.TSLOG_NORMAL("iHSM0000003 GetInfo:" + retBean.GetInfo());
        m_strOut = retBean.GetInfo();
        m_strErr = retBean.GetInfo();
        iRet = retBean.GetResult();
        Log.d("ReadCard", "iCheckESSCard  END");
        return iRet;
    }
}
