/*
 * Text helpers for formatting money and numbers, masking personal numbers, mapping bank codes to
 * icons and simple validation. All decimal output goes through format(), which fixes the symbols
 * and the rounding mode.
 */
package com.base.util;

import android.content.Context;

import com.fennofen.moneybox.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具。金额以 1/10000 元为单位（123400 即 12.34 元），doubleFormat 换算成元。
 */
public final class StringUtil {

    public enum RegexType {
        /**
         * Needs a local part, an @ and at least one dot-separated domain label after the first.
         */
        EMAIL("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

        final Pattern pattern;

        RegexType(String regex) {
            pattern = Pattern.compile(regex);
        }
    }

    /**
     * Parallel to BANK_ICONS: a code's index here selects its icon there, so both arrays must stay
     * in the same order.
     */
    private static final String[] BANK_CODES = {"boc", "ccb", "icbc", "cmb", "bcom", "citic", "spdb", "cib",
            "gdb", "pab", "hxb", "ceb", "post", "abc", "cmbc"};

    private static final int[] BANK_ICONS = {R.drawable.bank_boc, R.drawable.bank_ccb, R.drawable.bank_icbc,
            R.drawable.bank_cmb, R.drawable.bank_bcom, R.drawable.bank_citic, R.drawable.bank_spdb,
            R.drawable.bank_cib, R.drawable.bank_gdb, R.drawable.bank_pab, R.drawable.bank_hxb,
            R.drawable.bank_ceb, R.drawable.bank_post, R.drawable.bank_abc, R.drawable.bank_cmbc};

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static DecimalFormat format(String pattern) {
        // Fixed Chinese symbols keep "." as the decimal point and "," as the grouping separator
        // whatever the device locale.
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.CHINA));
        // HALF_UP rounds 0.005 up to 0.01, instead of DecimalFormat's default half-even.
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df;
    }

    /** 金额（1/10000 元）换算成元，保留两位小数 */
    public static String doubleFormat(double v) {
        return doubleFormat(v, "0.00");
    }

    /** 金额（1/10000 元）换算成元，按 pattern 格式化 */
    public static String doubleFormat(double v, String pattern) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 123456 becomes exactly
        // 12.3456 and formats as "12.35".
        return format(pattern).format(BigDecimal.valueOf(v).movePointLeft(4));
    }

    public static String doubleFormat(double v, Context context, String pattern) {
        // The context is ignored; this is the same as the two-argument form.
        return doubleFormat(v, pattern);
    }

    /** 不换算单位，整数不带小数，千分位分隔 */
    public static String formatNum(double v) {
        // The value is not scaled: 1234.5 gives "1,234.5" and 1000 gives "1,000".
        return formatNum(v, "#,##0.##");
    }

    public static String formatNum(double v, String pattern) {
        return format(pattern).format(v);
    }

    /** 已格式化的金额加千分位，如 12345.60 为 12,345.60 */
    public static String prettyCurrency(String amount) {
        if (isEmpty(amount)) {
            return amount;
        }
        try {
            // "12345.6" gives "12,345.60"; input that isn't a decimal number is returned
            // unchanged.
            return format("#,##0.00").format(new BigDecimal(amount));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /** 手机号中间四位打码，如 138****5678 */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Only exactly 11 characters are masked; other lengths, and null, are returned as they
        // are.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** 银行卡号只显示前四位和后四位 */
    public static String formatBankCard(String cardNo) {
        if (cardNo == null || cardNo.length() <= 8) {
            return cardNo;
        }
        // "6222021234567890" becomes "6222 **** **** 7890"; the mask has a fixed width whatever
        // the card length.
        return cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4);
    }

    /** 身份证号只显示前三位和后四位 */
    public static String formatIdCard(String id) {
        if (id == null || id.length() <= 7) {
            return id;
        }
        StringBuilder sb = new StringBuilder(id.substring(0, 3));
        // Writes length minus 7 stars, so the result keeps the original length: 18 characters give
        // 3 + 11 stars + 4.
        for (int i = 7; i < id.length(); i++) {
            sb.append('*');
        }
        return sb.append(id.substring(id.length() - 4)).toString();
    }

    /** 银行图标，未知的银行返回 -1 */
    public static int getBankIcon(String bankCode) {
        for (int i = 0; i < BANK_CODES.length; i++) {
            // A null code never matches, so it falls through to -1.
            if (BANK_CODES[i].equalsIgnoreCase(bankCode)) {
                return BANK_ICONS[i];
            }
        }
        return -1;
    }

    /** 把 value 填进字符串资源的占位符 */
    public static String replace(int resId, String value, Context context) {
        // The resource string needs exactly the placeholder String.format expects, for example %s.
        return String.format(context.getString(resId), value);
    }

    /** 已售百分比 0..100；剩余可投不足起投金额时为 100 */
    public static int productEdu(double amount, double accuAmount, double salesAmount, double minInvestLimit) {
        // Guards the division below; zero or negative capacity counts as nothing sold.
        if (accuAmount <= 0) {
            return 0;
        }
        // Capacity 100000, sales 99500, minimum 1000: the 500 left is below the minimum, so 100.
        if (accuAmount - salesAmount < minInvestLimit) {
            return 100;
        }
        // Capacity 100000 and sales 30000 give 30; the result is clamped to 0..100 and truncated.
        return (int) Math.max(0, Math.min(100, salesAmount * 100 / accuAmount));
    }

    /** 年化利率 finalRate%，一万元一天的收益（元） */
    public static String shouye(float finalRate) {
        // Rate 3.65 gives 10000 × 3.65 / 100 / 365 = 1.00.
        return format("0.00").format(10000d * finalRate / 100 / 365);
    }

    /** 头像地址；图片服务器按原图返回 */
    public static String pictureUrlFormat(String url, int width, int height) {
        // Width and height are ignored.
        return url;
    }

    /** 不带符号和指数的十进制数，如 12、12.3 */
    public static boolean isNumber(String s) {
        // Needs digits on both sides of a dot, so "12." and ".5" are rejected.
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }

    /** 全是数字 */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }

    /** 去掉首尾空格 */
    public static String trimOutterSpaceStr(String s) {
        return s == null ? null : s.trim();
    }

    /** "a=1&b=2&" 拆成键值对 */
    public static Map<String, String> stringToMap(String s) {
        Map<String, String> map = new HashMap<String, String>();
        // Items without "=" or with an empty key are skipped, an empty trailing item is dropped, a
        // repeated key keeps its last value, and null input throws.
        for (String item : s.split("&")) {
            int i = item.indexOf('=');
            if (i > 0) {
                map.put(item.substring(0, i), item.substring(i + 1));
            }
        }
        return map;
    }

    public static boolean regex(String s, RegexType type) {
        // Uses matches(), so the whole string must fit the pattern.
        return s != null && type.pattern.matcher(s).matches();
    }
}
