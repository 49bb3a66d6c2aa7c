/*
 * Static regex checks for account, password and Chinese ID number input.
 */
package com.lanlevio.topsdk.ui.view.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class MatchUtils {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和除以11的余数对应的校验码 */
    private static final String ID_CHECK_CODES = "10X98765432";

    /** 登录账号：6到15位，不能包含中文 */
    public static boolean matchUserName(String name) {
        // Any characters outside U+4E00–U+9FA5 pass, including spaces and symbols.
        return Pattern.matches("[^\\u4e00-\\u9fa5]{6,15}", name);
    }

    /** 注册/修改账号：6到15位的字母和数字，两者都要有 */
    public static boolean matchNewUserName(String name) {
        // The two lookaheads require at least one digit and one letter anywhere in the string.
        return Pattern.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,15}", name);
    }

    /** 密码：6到15位的字母或数字 */
    public static boolean isPwd(String pwd) {
        return Pattern.matches("[0-9A-Za-z]{6,15}", pwd);
    }

    /** 身份证号：15位数字，或17位数字加校验码（0-9或X，按 ISO 7064 MOD 11-2 校验） */
    public static boolean isLegalId(String id) {
        // A 15-digit number is accepted without any checksum.
        if (Pattern.matches("\\d{15}", id)) {
            return true;
        }
        if (!Pattern.matches("\\d{17}[0-9Xx]", id)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: for 11010519491231002X the weighted sum is 167, and 167 % 11 = 2.
        // ID_CHECK_CODES[2] is X, so it passes, and a lowercase x passes through toUpperCase.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
