/*
 * Bundles the connection and layout options for one print job and is Serializable so it can be
 * passed as a whole. The defaults give one copy, GBK text encoding, no paper cut, a 58mm page and
 * no label mode. The address starts empty, and it is the value the Jolimark image path hands to
 * the device info. pageSize is stored as text and turned into a millimetre width by getPageWidth.
 */
package com.drasaren.bluetooth_print.dto;

import java.io.Serializable;

public class PrintOptionDto implements Serializable {
    private int type = 0;
    private int paperType = 2;
    private int printCount = 1; //Nombre d'impression 1 fois par défaut
    private String encode = "GBK";//format de codage
    private boolean isPagerCut = false; // Couper le papier
    private String address = ""; // Adresse Bluetooth
    private String pageSize = "58mm";
    private int commandSet = 0;
    private boolean printLabel = false;// print label
    /**
     * Integer rather than int, so an unset margin stays null; callers must check for null before
     * unboxing it.
     */
    private Integer padding; //Marge des étiquettes
    private String pageHeight;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public int getPrintCount() {
        return printCount;
    }

    /**
     * <pre>
     *   Défini le nombre d'impressions
     * </pre>
     *
     * @param printCount the print count
     */
    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }


    public boolean isPagerCut() {
        return isPagerCut;
    }

    /**
     * @param pagerCut
     * @describe Est-ce que la page est découpée après l'impression
     */
    public void setPagerCut(boolean pagerCut) {
        isPagerCut = pagerCut;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPageSize() {
        return pageSize;
    }

    public int getCommandSet() {
        return commandSet;
    }

    public void setCommandSet(int commandSet) {
        this.commandSet = commandSet;
    }

    /**
     * Returns 58 for a null or empty pageSize. Otherwise it parses the text before the first "mm",
     * so "80mm" gives 80 and "110" gives 110. Text that is not a plain integer, such as "80 mm" or
     * "A4", makes Integer.parseInt throw NumberFormatException.
     */
    public int getPageWidth() {
        if (pageSize == null || pageSize.isEmpty()) {
            return 58;
        } else {
            boolean hasMm = pageSize.contains("mm");
            return hasMm ?
                    Integer.parseInt(pageSize.substring(0, pageSize.indexOf("mm"))) :
                    Integer.parseInt(pageSize);
        }
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isPrintLabel() {
        return printLabel;
    }

    public Integer getPadding() {
        return padding;
    }

    public void setPadding(Integer padding) {
        this.padding = padding;
    }

    public void setPrintLabel(boolean printLabel) {
        this.printLabel = printLabel;
    }

    public String getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(String pageHeight) {
        this.pageHeight = pageHeight;
    }
}
