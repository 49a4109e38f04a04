/*
 * Checks form input held in TextViews and reports each failure either as a short Toast or on the
 * view itself, as chosen by the shared isShowPop flag. Each method taking a TextView, except
 * setError, returns true when the input fails. Callers chain these checks with early returns or
 * ||, so the first failure stops the chain; TextNotPwd, StringNotUserName and validatePhone are
 * such chains built from isEmpty, the length checks and hasError. Text is trimmed before each
 * test. A GBK-based test for Chinese characters and a random four-digit code generator stand
 * apart.
 */
package com.fenvonix.gelinparttime.form;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * 验证类
 */
public class Validate {
    /**
     * Chooses how every check reports: true shows a Toast, false marks the view with an error and
     * focus. Because it is static, a change applies to all callers until it is set back.
     */
    public static boolean isShowPop = true;

    /**
     * 判断输入是否为空
     *
     * @param context
     * @param edtView
     * @param msg
     * @return
     */
    public static boolean isEmpty(Context context, TextView edtView, String msg) {
        // A field holding only spaces counts as empty because of trim. Unlike the later checks, a
        // filled field does not clear an error left by an earlier call.
        boolean isError = true;
        if (TextUtils.isEmpty(edtView.getText().toString().trim())) {
            if (isShowPop) {
                showPop(context, msg);
            } else {
                // Html.fromHtml turns the font tag into a styled span, so the error shows msg in
                // blue, and focus moves to the field.
                CharSequence tempstr = Html.fromHtml("<font color='blue'>"
                        + msg + "</font>");
                edtView.setError(tempstr);
                edtView.setFocusable(true);
                edtView.requestFocus();
            }
        } else {
            isError = false;
        }
        return isError;

    }

    /**
     * 判断当前为空或未填写密码
     *
     * @param mContext
     * @param edtView
     * @return
     */
    public static Boolean TextNotPwd(Context mContext, TextView edtView) {
        // Runs in order: empty, then length 6 to 16, then allowed characters, so only one message
        // shows. For example, "ab#12" is not empty but fails on length 5 before the character rule
        // is tested.
        String msg1 = "请输入您的密码！";
        if (Validate.isEmpty(mContext, edtView, msg1)) {
            return true;
        }
        msg1 = "密码须为6-16位字母、数字、下划线！";
        if (Validate.StringLenLess6(mContext, edtView, msg1)) {
            return true;
        }
        msg1 = "密码须为6-16位字母、数字、下划线！";
        // String.matches needs the whole text to match; with the * any length passes here, because
        // the length was limited above.
        if (Validate.hasError(mContext, edtView, msg1,
                "^[A-Za-z0-9_]*$")) {
            return true;
        }
        return false;
    }

    public static void showPop(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 判断是否未选择（为空或仍为提示文字）
     *
     * @param context
     * @param edtView
     * @param msg
     * @return
     */
    public static boolean isNoSelect(Context context, TextView edtView,
                                     String msg) {
        boolean isError = false;
        // endsWith(msg) also catches text that ends with the prompt, including the red msg written
        // below in view mode, so a second call on an untouched field still fails.
        if (TextUtils.isEmpty(edtView.getText().toString().trim())
                || edtView.getText().toString().trim().endsWith(msg)) {
            if (isShowPop) {
                showPop(context, msg);
            } else {
                edtView.setTextColor(Color.RED);
                edtView.setText(msg);
                edtView.setFocusable(true);
                // Focus by touch is turned on just long enough for requestFocus to take, then
                // turned off, which leaves the view not focusable by touch whatever it was before.
                edtView.setFocusableInTouchMode(true);
                edtView.requestFocus();
                edtView.setFocusableInTouchMode(false);
            }
            isError = true;
        }
        return isError;

    }

    /**
     * 设置错误
     */
    public static boolean setError(Context context, TextView edtView,
                                   String msg) {
        boolean isError = false;
        // In Toast mode, toString on the Spanned drops the font markup, so the Toast shows only
        // msg.
        CharSequence tempstr = Html.fromHtml("<font color='blue'>" + msg
                + "</font>");
        if (isShowPop) {
            showPop(context, tempstr.toString());
        } else {
            edtView.setError(tempstr);
        }
        return isError;

    }

    /**
     * 根据正则表达式提示错误
     *
     * @param context
     * @param edtView
     * @param msg
     * @param regular
     * @return
     */
    public static boolean hasError(Context context, TextView edtView,
                                   String msg, String regular) {
        boolean isError = true;
        // On success the view's error is cleared, for example one left by isEmpty, so only the
        // rule that fails now is shown.
        String regText = edtView.getText().toString().trim();
        if (!regText.matches(regular)) {
            if (isShowPop) {
                showPop(context, msg);
            } else {
                CharSequence tempstr = Html.fromHtml("<font color='blue'>"
                        + msg + "</font>");
                edtView.setError(tempstr);
                edtView.setFocusable(true);
                edtView.requestFocus();
            }

        } else {
            edtView.setError(null);
            isError = false;
        }
        return isError;
    }

    /**
     * Four rules in order: not empty, 6 to 12 characters, only letters, digits and underscore, and
     * a letter first. "9user_1" passes the first three and fails the last; "ab" stops at the
     * length rule, whose message matches the character rule's.
     */
    public static boolean StringNotUserName(Context context, TextView edtView) {
        String msg = "用户名不能为空！";
        if (isEmpty(context, edtView, msg)) {
            return true;
        }
        msg = "用户名须为6-12位字母、数字、下划线！";
        if (StringLenNot6To12(context, edtView, msg)) {
            return true;
        }
        msg = "用户名须为6-12位字母、数字、下划线！";
        if (hasError(context, edtView, msg,
                "^[A-Za-z0-9_]*$")) {
            return true;
        }
        msg = "用户名第一个字符必须是字母";
        if (hasError(context, edtView, msg,
                "^[a-zA-Z].*")) {
            return true;
        }
        return false;
    }

    /**
     * 限制字符串长度
     *
     * @param mContext
     * @param edtView
     * @param msg
     * @return
     */
    public static boolean StringLenNot6To12(Context mContext, TextView edtView,
                                         String msg) {
        boolean isError = true;
        // Length counts chars after trim, with both bounds inclusive: 6 and 12 pass, 5 and 13
        // fail.
        String regText = edtView.getText().toString().trim();
        if (regText.length() < 6 || regText.length() > 12) {
            if (isShowPop) {
                showPop(mContext, msg);
            } else {
                CharSequence tempstr = Html.fromHtml("<font color='blue'>"
                        + msg + "</font>");
                edtView.setError(tempstr);
                edtView.setFocusable(true);
                edtView.requestFocus();
            }

        } else {
            edtView.setError(null);
            isError = false;
        }
        return isError;
    }

    /**
     * 限制密码
     *
     * @param mContext
     * @param edtView
     * @param msg
     * @return
     */
    public static boolean StringLenLess6(Context mContext, TextView edtView,
                                         String msg) {
        boolean isError = true;
        // Also rejects text longer than 16: lengths 6 through 16 pass, and 17 fails.
        String regText = edtView.getText().toString().trim();
        if (regText.length() < 6 || regText.length() > 16) {
            if (isShowPop) {
                showPop(mContext, msg);
            } else {
                CharSequence tempstr = Html.fromHtml("<font color='blue'>"
                        + msg + "</font>");
                edtView.setError(tempstr);
                edtView.setFocusable(true);
                edtView.requestFocus();
            }

        } else {
            edtView.setError(null);
            isError = false;
        }
        return isError;
    }

    /**
     * 验证两次密码是否一致
     *
     * @param context
     * @param edtView
     * @param pwd
     * @param oldPwd
     * @return
     */
    public static boolean validatePassword(Context context, TextView edtView,
                                           String pwd, String oldPwd) {
        boolean isError = true;
        // pwd is the receiver of equals, so it must not be null; a null oldPwd counts as a
        // mismatch. The comparison is exact and case-sensitive, with no trim.
        if (!pwd.equals(oldPwd)) {
            CharSequence tempstr = Html
                    .fromHtml("<font color='blue'>两次密码输入不一致！</font>");
            if (isShowPop) {
                showPop(context, tempstr.toString());
            } else {
                edtView.setError(tempstr);
                edtView.setFocusable(true);
                edtView.requestFocus();
            }
        } else {
            edtView.setError(null);
            isError = false;
        }
        return isError;
    }

    /**
     * 验证两次密码是否一致
     *
     * @param context
     * @param pwd
     * @param oldPwd
     * @return
     */
    public static boolean identifyPassword(Context context, String pwd,
                                           String oldPwd, String msg) {
        // Returns true on a mismatch, after the toast, as the other checks here return true on error.
        if (!pwd.equals(oldPwd)) {
            // The Toast shows whatever isShowPop says, because there is no view to mark; the
            // caller supplies msg.
            showPop(context, msg);
            return true;
        }
        return false;
    }

    /**
     * 验证电话
     *
     * @param context
     * @param edtView
     * @return
     */
    public static boolean validatePhone(Context context, TextView edtView) {
        // Eleven digits: a 1, then 3, 4, 5, 7 or 8, then nine more. "13812345678" passes and
        // "12812345678" fails on its second digit. Because of ||, hasError runs only on a filled
        // field.
        String regular = "^1[34578]\\d{9}$";
        String msg = "请输入正确的手机号码！";
        return isEmpty(context, edtView, "请输入您常用的手机号！")
                || hasError(context, edtView, msg, regular);
    }

    /**
     * 验证是否含有中文字符
     */
    public static boolean isContainChinese(String str) {
        // Returns at the first char that qualifies; an empty string gives false, and str must not
        // be null.
        char[] chars = str.toCharArray();
        boolean isGB2312 = false;
        for (int i = 0; i < chars.length; i++) {
            // Encoded in GBK whatever the default charset: a char counts only if it encodes to
            // exactly two bytes, lead 0x81-0xFE and trail 0x40-0xFE.
            byte[] bytes = ("" + chars[i]).getBytes(Charset.forName("GBK"));
            // Chars that GBK cannot encode become a single replacement byte, so they never count.
            if (bytes.length == 2) {
                int[] ints = new int[2];
                // Java bytes are signed, so & 0xff maps them to 0-255; for example, byte -75
                // becomes 181, which lies within 0x81-0xFE (129-254).
                ints[0] = bytes[0] & 0xff;
                ints[1] = bytes[1] & 0xff;
                if (ints[0] >= 0x81 && ints[0] <= 0xFE && ints[1] >= 0x40
                        && ints[1] <= 0xFE) {
                    isGB2312 = true;
                    break;
                }
            }
        }
        return isGB2312;
    }

    /**
     * 生成验证码
     *
     * @return
     */
    public static String createValidateCode() {
        // Each of the four digits is drawn from 0-9 and leading zeros are kept: draws 0, 4, 7, 1
        // give "0471", one of 10,000 possible codes.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
