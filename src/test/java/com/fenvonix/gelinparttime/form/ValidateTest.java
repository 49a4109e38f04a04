/*
 * Checks the form validators and the RegExp patterns under Robolectric. Each Validate check
 * returns true when the input fails and then shows a toast, which ShadowToast reads back. It
 * returns false when the input passes. The fields are real EditText views built on the test
 * application's context.
 */
package com.fenvonix.gelinparttime.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.fenvonix.gelinparttime.RegExp.RegExp;
import com.fenvonix.gelinparttime.support.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class) // the Application it starts loads the server address once for all tests
public class ValidateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps the text in an EditText because the Validate checks take the field, not a string.
     */
    private EditText field(String text) {
        EditText e = new EditText(context);
        e.setText(text);
        return e;
    }

    @Test
    public void passwordRulesStopAtFirstFailure() {
        assertTrue(Validate.TextNotPwd(context, field("   ")));
        assertEquals("请输入您的密码！", ShadowToast.getTextOfLatestToast());
        // A too-short password also fails. Its toast is not checked, and the next call's toast
        // replaces it as the latest.
        assertTrue(Validate.TextNotPwd(context, field("abc")));
        assertTrue(Validate.TextNotPwd(context, field("abc-def1")));
        assertEquals("密码须为6-16位字母、数字、下划线！", ShadowToast.getTextOfLatestToast());
        assertFalse(Validate.TextNotPwd(context, field("abc_123")));
    }

    @Test
    public void phoneIsCheckedOnlyWhenPresent() {
        // An empty number gets its own message before any format check runs.
        assertTrue(Validate.validatePhone(context, field("")));
        assertEquals("请输入您常用的手机号！", ShadowToast.getTextOfLatestToast());
        assertTrue(Validate.validatePhone(context, field("12000000000")));
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        assertFalse(Validate.validatePhone(context, field("13000000000")));
    }

    @Test
    public void passwordsMustMatch() {
        // The EditText stays empty, so only the two strings decide the outcome.
        assertTrue(Validate.validatePassword(context, field(""), "abc123", "abc124"));
        assertFalse(Validate.validatePassword(context, field(""), "abc123", "abc123"));
        assertTrue(Validate.identifyPassword(context, "abc123", "abc124", "两次密码输入不一致！"));
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        assertFalse(Validate.identifyPassword(context, "abc123", "abc123", "两次密码输入不一致！"));
    }

    @Test
    public void chineseIsFoundWhateverTheDefaultCharset() {
        assertTrue(Validate.isContainChinese("abc中文"));
        // A non-ASCII Latin letter must not count as Chinese.
        assertFalse(Validate.isContainChinese("Straße"));
    }

    @Test
    public void regExpChecks() {
        // The leading zero is kept, so the code is matched as six digit characters and not as a
        // number.
        assertTrue(RegExp.CAPTCHA("012345"));
        assertFalse(RegExp.CAPTCHA("12345"));
        assertTrue(RegExp.isMobile("17000000000"));
        assertFalse(RegExp.isMobile("16000000000"));
        assertTrue(RegExp.isNameOrPassword("user1"));
        assertFalse(RegExp.isNameOrPassword("us r"));
        // Only one draw is checked, and it must be exactly four decimal digits.
        assertTrue(Validate.createValidateCode().matches("\\d{4}"));
    }
}
