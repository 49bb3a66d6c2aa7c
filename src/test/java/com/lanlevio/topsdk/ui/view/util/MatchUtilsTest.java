/*
 * Drives the four MatchUtils rules from one table of rule name, input and expected result. Length
 * rows sit just inside and just outside each limit, for example 5 and 16 characters against a
 * range of 6 to 15. The id rows include numbers that differ only in the check digit. The chained
 * conditional sends any rule name other than name, newName or pwd to isLegalId.
 */
package com.lanlevio.topsdk.ui.view.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The input rules of the register, login, password and real-name screens. */
public class MatchUtilsTest {

    @Test
    public void accountPasswordAndIdRules() {
        Object[][] cases = {
                // 登录账号：6..15 个非中文字符
                {"name", "abc123", true}, {"name", "a b@c!", true}, {"name", "abcde", false},
                {"name", "abcdefghij123456", false}, {"name", "abc中文12", false},
                // 注册/改名账号：6..15 位，字母和数字都要有
                {"newName", "abc123", true}, {"newName", "A1b2C3d4E5f6G7h", true}, {"newName", "abcdef", false},
                {"newName", "123456", false}, {"newName", "abc_123", false}, {"newName", "a1b2c", false},
                {"newName", "a1b2c3d4e5f6g7h8", false},
                // 密码：6..15 位字母或数字
                {"pwd", "123456", true}, {"pwd", "abcDEF", true}, {"pwd", "12345", false},
                {"pwd", "abc 123", false}, {"pwd", "1234567890123456", false}, {"pwd", "密码123456", false},
                // 身份证：18 位按 ISO 7064 MOD 11-2 校验，或 15 位数字
                {"id", "11010519491231002X", true}, {"id", "11010519491231002x", true},
                {"id", "440304199001011233", true}, {"id", "320106198507150011", true},
                {"id", "110105194912310021", false}, {"id", "440304199001011234", false},
                {"id", "44030419900101123X", false}, {"id", "130503670401001", true},
                {"id", "13050367040100", false}, {"id", "1305036704010012", false},
                {"id", "4403041990010112330", false}, {"id", "4403041990010A1233", false},
                {"id", "", false},
        };
        for (Object[] c : cases) {
            String rule = (String) c[0], in = (String) c[1];
            // Worked check for the first id: the MOD 11-2 weighted sum of its first 17 digits is
            // 167, and 167 mod 11 = 2, which maps to X. The same prefix ending in 1 must therefore
            // fail, and lowercase x must pass like X.
            boolean got = rule.equals("name") ? MatchUtils.matchUserName(in)
                    : rule.equals("newName") ? MatchUtils.matchNewUserName(in)
                    : rule.equals("pwd") ? MatchUtils.isPwd(in) : MatchUtils.isLegalId(in);
            assertEquals(rule + " \"" + in + "\"", c[2], got);
        }
    }
}
