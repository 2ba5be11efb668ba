/*
 * Helpers for blank checks, money and number formatting with BigDecimal and DecimalFormat, and
 * masking or spacing of phone-style strings. The money methods go through toFormat, which rounds
 * toward negative infinity, so positive amounts are cut rather than rounded up. toMoneyWithUnit
 * first scales large amounts to 万 or 亿 units and then formats them through toMoney.
 */
package com.jalrator.lib.util;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 
 * DECIMAL_FORMAT 两位小数，带千分位
 * DECIMAL_FORMAT_NO_DECIMAL 最多两位小数，带千分位，不显示整数的.00
 * DECIMAL_FORMAT_NO_DOT 最多两位小数，不带千分位
 * INT_FORMAT 无小数
 */
public class StringUtils {

    /**
     * In these DecimalFormat patterns '0' always prints a digit, '#' prints one only when needed,
     * and ',' groups the integer digits by three.
     */
    private static final String DECIMAL_FORMAT = "#,###,###,##0.00";
    private static final String DECIMAL_FORMAT_NO_DECIMAL = "#,###,###,##0.##";
    private static final String DECIMAL_FORMAT_NO_DOT = "#########0.##";
    private static final String INT_FORMAT = "#########0";

    public static boolean isBlank(String text) {
        // Null and whitespace-only strings both count as blank.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static String format(double value) {
        // Up to two decimals with the default locale's grouping and the default half-even
        // rounding, e.g. 1234.567 gives '1,234.57' in an English locale.
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    public static String format(String value, String param) {
        // Replaces every '{0}' occurrence; other placeholders are left as they are.
        return value.replace("{0}", param);
    }

    /**
     * 钱数相减
     */
    public static BigDecimal subMoney(BigDecimal d1, BigDecimal d2) {
        return d1.subtract(d2);
    }

    /**
     * 钱数大于0判断
     */
    public static boolean isBigThanZero(BigDecimal d1) {
        BigDecimal zero = new BigDecimal(0);
        // compareTo returns 1 only for a strictly positive value, so zero and negatives give
        // false; scale is ignored, so 0.00 counts as zero.
        return d1.compareTo(zero) == 1;
    }

    /**
     * 去掉小数点位数 无四舍五入会舍位
     */
    public static String dislodgeZero(BigDecimal decimal) {
        return toFormat(decimal, INT_FORMAT);
    }

    public static String dislodgeZero(float f) {
        // new BigDecimal(float) keeps the exact binary value, and the FLOOR formatting then cuts
        // the fraction, e.g. 3.9f gives '3'.
        BigDecimal bigDecimal = new BigDecimal(f);
        return dislodgeZero(bigDecimal);
    }

    /**
     * 钱数格式化为字符串.
     */
    public static String toMoney(float f) {
        // Float.toString gives the short decimal form, so 0.1f becomes 0.1 rather than its long
        // binary expansion.
        return toMoney(new BigDecimal(Float.toString(f)));
    }

    /**
     * 把money大于万显示为万 大于亿显示为亿
     */
    public static String toMoneyWithUnit(Object d) {
        String result = null;
        BigDecimal b = null;
        // Anything that is not a BigDecimal is converted through its toString, which must be a
        // valid decimal number.
        if (!(d instanceof BigDecimal)) {
            b = new BigDecimal(d.toString());
        } else {
            b = (BigDecimal) d;
        }

        // Example: 123,456,789 becomes 1.23 and '1.23亿', 15,000 becomes '1.5万', and amounts below
        // 10,000 are formatted unscaled.
        if (b.doubleValue() >= 100000000) {// 大于亿
            // Two decimals with ROUND_FLOOR, so the quotient is cut rather than rounded, as toMoney
            // does.
            b = b.divide(new BigDecimal(100000000), 2, BigDecimal.ROUND_FLOOR);
            result = toMoney(b) + "亿";
        } else if (b.doubleValue() >= 10000) {
            b = b.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_FLOOR);
            result = toMoney(b) + "万";
        } else {
            result = toMoney(b);
        }
        return result;
    }

    /**
     * 钱数格式化，带千分位，最多两位小数
     */
    public static String toMoney(BigDecimal d) {

        return toFormat(d, DECIMAL_FORMAT_NO_DECIMAL);
    }

    /**
     * 
     * toMoneyNoDot:钱数格式化，不带千分位，最多两位小数
     * 
     * @param d
     * @return 字符串
     */
    public static String toMoneyNoDot(BigDecimal d) {

        return toFormat(d, DECIMAL_FORMAT_NO_DOT);
    }

    /**
     * 格式化钱数 向下舍位.
     */
    @SuppressLint("NewApi")
    public static String toFormat(Object d, String formatType) {
        // Null gives '0' whatever the pattern.
        if (d == null) {
            return "0";
        }
        DecimalFormat decimalFormat = new DecimalFormat(formatType);
        // FLOOR rounds toward negative infinity: 1.239 gives '1.23' but -1.231 gives '-1.24'.
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);

        return decimalFormat.format(d);
    }

    public static String hideChar(String text, int startIndex, int length) {

        // Replaces length characters from startIndex with asterisks: ('13812345678', 3, 4) gives
        // '138****5678'; a shorter text is masked to its end, and one no longer than startIndex is
        // returned unchanged.
        if ((text.length() >= startIndex + length)) {
            text = text.substring(0, startIndex) + addDot(length)
                    + text.substring(startIndex + length);

        } else if (text.length() > startIndex) {
            text = text.substring(0, startIndex)
                    + addDot(text.length() - startIndex);
        }
        return text;
    }

    /**
     * 
     * addDot:返回指定个数的星号.
     * 
     * @param len
     * @return 字符串
     */
    private static String addDot(int len) {
        String t = "";
        for (int i = 0; i < len; i++) {
            t += ("*");
        }
        return t;
    }

    // 去掉空格
    public static String cutPhone(String mobiles) {

        // Splitting on single spaces and joining the pieces removes every space, since runs of
        // spaces only yield empty pieces.
        String[] temp2 = mobiles.split(" ");
        int length2 = temp2.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length2; i++) {
            sb.append(temp2[i]);
        }
        return sb.toString();
    }

    // 将"11111111111"格式转化成"111 1111 1111"
    public static String addBlackInPhoneNumber(CharSequence sequence) {
        String phoneNumber = sequence.toString();
        StringBuffer buffer = new StringBuffer();
        // Needs at least 7 characters: '13812345678' becomes '138 1234 5678', and everything from
        // index 7 on goes into the last group.
        String newPhone = buffer.append(phoneNumber.subSequence(0, 3))
                .append(" ").append(phoneNumber.substring(3, 7)).append(" ")
                .append(phoneNumber.substring(7, phoneNumber.length()))
                .toString();
        return newPhone;
    }
    
}
