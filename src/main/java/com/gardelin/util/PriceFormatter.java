/*
 * Formats money as text: formatPrice formats a yuan amount with the China locale's currency
 * format, while the fen methods divide by 100 and use the shared DecimalFormat patterns.
 */
package com.gardelin.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 金额格式化类
 */
public class PriceFormatter {

    /**
     * Two decimals and no grouping: 1234 fen formats as 12.34 and 5 fen as 0.05.
     */
    static DecimalFormat decimalFormat = new DecimalFormat("######0.00");
    /**
     * No decimals, with DecimalFormat's default half-even rounding: 1250 fen is 12.5 and gives 12,
     * while 1350 gives 14.
     */
    static DecimalFormat integerFormat = new DecimalFormat("######0");

    /**
     * 格式化金额,金额最多保留2位小数
     */
    public static String formatPrice(double price) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        nf.setGroupingUsed(false);
        return nf.format(price);
    }

    public static String formatFenWithSymbol(int fen) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        nf.setGroupingUsed(false);
        return "¥" + decimalFormat.format(fen / 100.0);
    }

    public static String formatFenAsNumber(int fen) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        nf.setGroupingUsed(false);
        return integerFormat.format(fen / 100.0);
    }
    
}
