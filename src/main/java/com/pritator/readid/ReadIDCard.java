/*
 * Wraps an IDCardReader for an activity. initIDCardReader builds the reader, sets the fixed serial
 * number and brand, turns off portrait reading, registers the caller's listener and starts the
 * reader. getReader exposes the reader and release frees it. Card data reaches the caller through
 * the listener, not through return values.
 */
package com.pritator.readid;

import android.nfc.NfcAdapter;

import androidx.fragment.app.FragmentActivity;

import com.dzioe.id_card_reader_library.IDCardReader;
import com.dzioe.id_card_reader_library.OnReadIDCardListener;

/*
 * 读取二代证
 */
public class ReadIDCard {

    private IDCardReader reader;
    private FragmentActivity mActivity;
    private OnReadIDCardListener mListener;
    private static final String TAG = "com.idata.nfcdemo";

    //序列号和品牌设置
    private final String serialNumber = "YOUR_SERIAL_NUMBER";
    private final String brand = "UROVO";

    private boolean readPicture = false;

    private NfcAdapter nfcAdapter;
    /*
     *  初始化二代证读卡
     */
    public int initIDCardReader(FragmentActivity activity, OnReadIDCardListener listener){
        mActivity = activity;
        mListener = listener;

        //初始化
        reader = new IDCardReader(mActivity);
        //传入序列号
        reader.setSerialNumber(serialNumber);
        //传入品牌
        reader.setBrand(brand);
        //是否读取头像
        reader.setReadPicture(readPicture);
        //设置读卡回调监听
        reader.setOnReadIDCardListener(listener);

        //初始化读卡器
        reader.init();

        // Always returns 0, since nothing above reports a status.
        return 0;
    }

    /*
     * 获取读卡实例
     */
    public IDCardReader getReader(){
        return reader;
    }

    /*
     *  释放二代证读卡
     */
    public void release(){
        // The null check lets release run before initIDCardReader without throwing.
        if(reader != null) {
            reader.release();
        }
    }
	
}
