/*
 * Pins StringUtil's money formatting, masking, sales percentage, input checks and setting parsing
 * against fixed inputs. It runs on the plain JVM, with no Robolectric runner.
 */
package com.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

public class StringUtilTest {

    @Test
    public void moneyIsShownInYuanFromTenThousandths() {
        // Amounts are integers in ten-thousandths of a yuan, so 123400 / 10000 = 12.34; 50 is
        // 0.005 yuan and must show as 0.01 rather than 0.00.
        assertEquals("12.34", StringUtil.doubleFormat(123400));
        assertEquals("0.01", StringUtil.doubleFormat(50));
        assertEquals("5", StringUtil.doubleFormat(50000, "0"));
        assertEquals("12,345.60", StringUtil.prettyCurrency(StringUtil.doubleFormat(123456000)));
        // formatNum drops a zero fraction: (5000000 - 1200000) / 10000 = 380.0 shows as 380.
        assertEquals("380", StringUtil.formatNum((5000000 - 1200000) / 10000d));
        assertEquals("1,234", StringUtil.formatNum(12340000 / 10000, "###,##0"));
    }

    @Test
    public void phoneCardAndIdAreMasked() {
        String phone = StringUtil.formatPhone("13812345678");
        assertEquals("138****5678", phone);
        assertEquals(phone, StringUtil.formatPhone(phone));
        assertEquals("6222 **** **** 1234", StringUtil.formatBankCard("6222020200001234"));
        assertEquals("330***********1234", StringUtil.formatIdCard("330102199001011234"));
    }

    @Test
    public void rulesTheScreensRestOn() {
        // 已售百分比；剩余可投不足起投金额即售罄
        assertEquals(24, StringUtil.productEdu(1, 5000000, 1200000, 10000));
        // With 1200000 of 5000000 sold the result is 24. At 4995000 sold it would be 99.9, but the
        // 5000 left is under the 10000 minimum, so the result is 100.
        assertEquals(100, StringUtil.productEdu(1, 5000000, 4995000, 10000));
        // A zero total gives 0 rather than a division by zero.
        assertEquals(0, StringUtil.productEdu(0, 0, 0, 10000));
        // isNumber 放行的都能交给 BigDecimal
        assertTrue(StringUtil.isNumber("12.3"));
        // isNumber takes only unsigned plain decimals with digits after any dot, so a sign, an
        // exponent or a trailing dot fails.
        assertFalse(StringUtil.isNumber("-1") || StringUtil.isNumber("1e5") || StringUtil.isNumber("12."));
        assertTrue(StringUtil.isNumeric("210"));
        assertFalse(StringUtil.isNumeric("2.1.0") || StringUtil.isNumeric(""));
        assertEquals(-1, StringUtil.getBankIcon("unknown"));
        assertTrue(StringUtil.regex("a.b@example.com", StringUtil.RegexType.EMAIL));
        assertFalse(StringUtil.regex("a@b", StringUtil.RegexType.EMAIL));
        // Each piece between '&' splits at its first '=', so the '=' inside the URL's query stays
        // in the value. The trailing '&' adds no entry.
        Map<String, String> setting = StringUtil.stringToMap("SERVER=http://127.0.0.1:8080/?a=b&minCharge=100&");
        assertEquals("http://127.0.0.1:8080/?a=b", setting.get("SERVER"));
        assertEquals("100", setting.get("minCharge"));
    }
}
