// Stand-in for the Jolimark printer SDK's TransType (see JolimarkPrint).
package com.yingmei.printsdk.bean;

public enum TransType {
    TRANS_CLASSIC
}
