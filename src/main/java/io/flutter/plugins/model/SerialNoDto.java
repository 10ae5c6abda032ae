/*
 * Mutable holder for one serial number record, with plain getters and setters and no validation.
 */
package io.flutter.plugins.model;

public class SerialNoDto {
    private String detailId;
    private int inoutType;
    private String sn1;
    private String sn2;
    private String snRemark;
    private String snno;

    /**
     * Only snno is set here; the other strings stay null and inoutType stays 0 until their setters
     * run.
     */
    public SerialNoDto(String snno) {
        this.snno = snno;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public int getInoutType() {
        return inoutType;
    }

    public void setInoutType(int inoutType) {
        this.inoutType = inoutType;
    }

    public String getSn1() {
        return sn1;
    }

    public void setSn1(String sn1) {
        this.sn1 = sn1;
    }

    public String getSn2() {
        return sn2;
    }

    public void setSn2(String sn2) {
        this.sn2 = sn2;
    }

    public String getSnRemark() {
        return snRemark;
    }

    public void setSnRemark(String snRemark) {
        this.snRemark = snRemark;
    }

    public String getSnno() {
        return snno;
    }

    public void setSnno(String snno) {
        this.snno = snno;
    }
}
