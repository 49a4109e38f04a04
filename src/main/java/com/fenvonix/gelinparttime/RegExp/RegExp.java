/*
 * Static input checks for forms, each compiling its pattern on every call and requiring the whole
 * string to match: a six-digit code, an 11-digit mobile number starting with 13, 14, 15, 17 or 18,
 * and a name or password of 4 to 15 ASCII letters or digits.
 */
package com.fenvonix.gelinparttime.RegExp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExp {
    public static boolean CAPTCHA(String CAPTCHA){
        Pattern pattern = Pattern.compile("^[0-9]\\d{5}$");// 验证六位数的验证码
        Matcher matcher = pattern.matcher(CAPTCHA);
        return matcher.matches();
    }

    public static boolean isMobile(String mobile){
        Pattern pattern = Pattern.compile("^(13|14|15|18|17)\\d{9}$");// 验证手机号
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }

    public static boolean isNameOrPassword(String text){
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]{4,15}$");// 匹配由数字和26个英文字母组成的字符串
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

}
