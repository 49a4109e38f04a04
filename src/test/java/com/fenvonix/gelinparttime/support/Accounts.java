/*
 * Creates logged-in accounts for tests by posting to two server handlers through Ui.post and
 * reading fields out of the JSON replies. A Gen A account is registered and then logged in on
 * AUTH, and the returned ID becomes the app's login key. A Gen B member asks GEN_B for a verify
 * code and then registers with that code as its password. newPhone draws from a shared counter so
 * that each call names a new account. A reply that lacks the expected fields fails the test as an
 * AssertionError.
 */
package com.fenvonix.gelinparttime.support;

import com.fenvonix.gelinparttime.Hepler.dbHelper;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/** Accounts on the server stand-in for tests whose job starts logged in (the log-in screens have their own tests). */
public final class Accounts {
    public static final String AUTH = "/AuthenticationAndPersonalHandler.ashx";
    public static final String GEN_B = "/DataMgt/DataInterface/AppDataHandler.ashx";
    /**
     * The counter is seeded from nanoTime so that separate runs start at different numbers. For
     * example, a seed of 4321 makes the first newPhone return 13800004322.
     */
    private static final AtomicInteger COUNT = new AtomicInteger((int) (System.nanoTime() % 100000));

    private Accounts() {
    }

    /** A phone number no account has yet. */
    public static String newPhone() {
        // The modulo keeps the suffix to eight digits, so the number always has 11 digits.
        return String.format("138%08d", COUNT.incrementAndGet() % 100000000);
    }

    /** Registers a Gen A account on the stand-in and logs the app in as it; returns its login key. */
    public static String genA(String user, String password) {
        // The registration reply is not read. The login that follows throws JSONException, turned
        // into an AssertionError, when its reply has no Data[0].ID.
        Ui.post(AUTH, "action", "registration", "userName", user, "userPassword", password,
                "universityID", "1", "collegeMajorsID", "1", "longitude", "0.00", "latitude", "0.00");
        try {
            JSONObject reply = new JSONObject(Ui.post(AUTH, "action", "login", "username", user,
                    "userPassword", password));
            // The login key is the ID of the first entry in the reply's Data array.
            String key = reply.getJSONArray("Data").getJSONObject(0).getString("ID");
            GeLinApp.getInstance().setLoginID(key);
            return key;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a Gen A account and logs the app in as its login screen does (key and user name); returns the key. */
    public static String logIn(String user, String password) {
        String key = genA(user, password);
        GeLinApp.getInstance().setUsername(user);
        return key;
    }

    /** Posts one action to the Gen B handler of the stand-in and returns its reply. */
    public static JSONObject genBReply(String... keyValues) {
        try {
            return new JSONObject(Ui.post(GEN_B, keyValues));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The member the stand-in signs this phone in as, by phone and the code of its reply; the app is left as it is. */
    public static JSONObject genBMember(String phone) {
        try {
            // Unlike genB, this method reads the code from the GetVerifyCode reply itself and
            // passes it as the Password of Register.
            String code = genBReply("action", "GetVerifyCode", "MoblieOrEmail", phone).getJSONArray("Data")
                    .getJSONObject(0).getString("Code");
            return genBReply("action", "Register", "Account", phone, "Password", code, "Latitude", "0",
                    "Longitude", "0").getJSONArray("Data").getJSONObject(0);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a Gen B member in on the stand-in by phone and code, saved as the app saves it; returns its member object. */
    public static JSONObject genB(String phone) {
        // This reply is not read. Register below uses the value Ui.codeSentTo returns for this
        // phone as the password.
        Ui.post(GEN_B, "action", "GetVerifyCode", "MoblieOrEmail", phone);
        try {
            JSONObject reply = new JSONObject(Ui.post(GEN_B, "action", "Register", "Account", phone,
                    "Password", Ui.codeSentTo(phone), "Latitude", "0", "Longitude", "0"));
            JSONObject member = reply.getJSONArray("Data").getJSONObject(0);
            // The member goes to CurrentUser.login and, as JSON text, to the file at the
            // application path.
            CurrentUser.login(member);
            dbHelper.writeFile(GeLinApp.getInstance().getApplicationPath(), member.toString());
            return member;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
