package com.drasaren.bluetooth_print.utils;

import com.drasaren.bluetooth_print.dto.PrintOptionDto;
import com.drasaren.bluetooth_print.dto.PrintPaperPaddingEnum;

public class DensityUtil {
    /** Print head dots per mm. */
    private static final int DOTS_PER_MM = 8;
    /** Width in dots of one font A character. */
    private static final int FONT_A_WIDTH = 12;

    /**
     * How many font A characters a line holds: the page width less the paper's padding on each
     * side (PrintPaperPaddingEnum, none for other sizes), in dots, over the character width.
     * 58mm gives 32 and 80mm gives 48.
     */
    public static int getPrintPageFontACount(PrintOptionDto printOption) {
        PrintPaperPaddingEnum paper = PrintPaperPaddingEnum.fromPaperName(printOption.getPageSize());
        int padding = paper == null ? 0 : paper.getValue();
        return (printOption.getPageWidth() - 2 * padding) * DOTS_PER_MM / FONT_A_WIDTH;
    }
}
