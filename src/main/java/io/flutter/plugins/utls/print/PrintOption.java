/*
 * Holds the printer settings for a job: printer kind, characters per line, paper type, text
 * encoding and whether to cut paper. PrintTask substitutes a default instance when none is given,
 * and reads type, paperType and paperCut to choose its command sequence.
 */
package io.flutter.plugins.utls.print;

import java.io.Serializable;

public class PrintOption  implements Serializable{

    /**
     * 0：ESCPOS <br>
     * 1：针打
     */
    private int type=0;
    /**
     * 每行可打印字符数(小票每行能容纳的字节数)(default is 32)
     */
    private int line_byte_size=32;
    /**
     * 纸张类型(default is 2)
     */
    private int paperType=2;

    private String encode="GBK";

    /**
     * Defaults to false; PrintTask acts on it only when type is 0.
     */
    private boolean paperCut;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLine_byte_size() {
        return line_byte_size;
    }

    public void setLine_byte_size(int line_byte_size) {
        this.line_byte_size = line_byte_size;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public boolean getPaperCut() {
        return paperCut;
    }

    public void setPaperCut(boolean paperCut) {
        this.paperCut = paperCut;
    }
}
