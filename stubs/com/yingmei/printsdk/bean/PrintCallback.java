// Stand-in for the Jolimark printer SDK's PrintCallback (see JolimarkPrint).
package com.yingmei.printsdk.bean;

public interface PrintCallback {
    void printResult(int code, String message, String detail);

    void onReceiveData(int length, byte[] data);
}
