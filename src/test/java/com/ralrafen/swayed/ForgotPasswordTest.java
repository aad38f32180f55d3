/*
 * Drives the forgot-password flow against the local server: phone entry, the OTP, a new password,
 * and then logins with the old and the new password. A second test first enters a wrong code and
 * then delivers the right one inside a built SMS broadcast, after which it checks the new-password
 * screen's local validation. A third points the app at a backend that answers with an HTML page or
 * not at all and waits for each progress dialog to close. The OTP is taken from the server's own
 * record for the number, so no real SMS is involved.
 */
package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.hbb20.CountryCodePicker;
import com.ralrafen.swayed.Activity.ChangePasswordActivity;
import com.ralrafen.swayed.Activity.FgtOTPActivty;
import com.ralrafen.swayed.Activity.ForgotPassword;
import com.ralrafen.swayed.Activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

public class ForgotPasswordTest extends AppTestBase {

    /**
     * The key under which the server's OTP and stored password are looked up for the number typed
     * with country code 966.
     */
    private static final String PHONE = "966501234567";

    /** LoginActivity -> ForgotPassword (code + number) -> the server's OTP -> FgtOTPActivty. */
    private FgtOTPActivty otpScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvfgtpwd);
        ForgotPassword forgot = next(ForgotPassword.class);
        ((CountryCodePicker) forgot.findViewById(R.id.ccp)).setCountryForPhoneCode(966);
        // The local number with its leading 0, as a driver would type it.
        type(forgot, R.id.et_mobnum, "0501234567");
        click(forgot, R.id.btnsend);
        return next(FgtOTPActivty.class);
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        FgtOTPActivty otp = otpScreen();
        type(otp, R.id.et_otp, server.otp(PHONE));
        click(otp, R.id.btn_enter);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.et_pwd, "camel77");
        type(change, R.id.et_rep_pwd, "camel77");
        click(change, R.id.btnupdate);
        LoginActivity login = next(LoginActivity.class);
        assertTrue(server.checkPassword(PHONE, "camel77"));

        ((CountryCodePicker) login.findViewById(R.id.ccp)).setCountryForPhoneCode(966);
        type(login, R.id.et_username, "0501234567");
        type(login, R.id.et_password, "ahmed123");
        click(login, R.id.btnlogin);
        // Idling first lets the login's progress dialog appear, so the wait below watches that
        // dialog close.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Wrong mobile number or password", snackbar(login));
        login(966, "0501234567", "camel77");
    }

    /** A wrong OTP is refused, the right one read from an incoming SMS goes on; bad passwords stay local. */
    @Test
    public void otpAndNewPasswordAreChecked() throws Exception {
        FgtOTPActivty otp = otpScreen();
        String code = server.otp(PHONE);
        // Picks a code certain to differ from the real one: 0000, unless the real code is 0000, in
        // which case 1111.
        type(otp, R.id.et_otp, code.equals("0000") ? "1111" : "0000");
        click(otp, R.id.btn_enter);
        assertEquals("Invalid OTP", snackbar(otp));

        // The SMS broadcast the app's receiver listens for; pdus holds raw PDUs and format tells
        // the parser they are 3GPP.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu("966500000001", "Your Swayed code is " + code)});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);

        type(change, R.id.et_pwd, "abc");
        type(change, R.id.et_rep_pwd, "abc");
        click(change, R.id.btnupdate);
        // A three-character password is rejected on length before the two fields are compared.
        assertEquals("Password should be atleast 4 digits", ShadowToast.getTextOfLatestToast());
        // Both fields are now four characters long, so only the mismatch check can fail.
        type(change, R.id.et_rep_pwd, "abcd");
        type(change, R.id.et_pwd, "abce");
        click(change, R.id.btnupdate);
        assertEquals("Password mismatch", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // The server still holds the original password, which shows neither bad attempt was sent.
        assertTrue(server.checkPassword(PHONE, "ahmed123"));
    }

    /** An error page in answer to the new password, or a server that never answers: the spinner goes. */
    @Test
    public void errorPageOrSilenceEndsTheSpinner() throws Exception {
        // From here every request gets an HTML page with status 200, so the app's JSON parse of
        // the reply fails.
        backend(ERROR_PAGE);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, new Intent().putExtra("STRMOB", PHONE)).setup().get();
        type(change, R.id.et_pwd, "camel77");
        type(change, R.id.et_rep_pwd, "camel77");
        click(change, R.id.btnupdate);
        waitFor("the spinner to go after the error page", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
        // Replaced by a backend that accepts each request and never answers; the spinner must
        // still close within waitFor's 15 seconds.
        backend(null);
        click(change, R.id.btnupdate);
        waitFor("the new password's spinner to go in silence", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Built directly with the picker's default country; only the closing of its spinner is
        // checked.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(forgot, R.id.et_mobnum, "0501234567");
        click(forgot, R.id.btnsend);
        waitFor("the OTP request's spinner to go in silence", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** An SMS-DELIVER PDU (no SMSC, international sender, GSM 7-bit text) as the radio hands it on. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The sender length counts digits, not bytes.
        pdu.write(from.length());
        pdu.write(0x91);
        // Digits are packed two per byte with the later digit in the high nibble, and an odd count
        // pads the last high nibble with 0xF; for example, "966" gives 0x69 and then 0xF6.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x62, 0x08, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // The user-data length counts characters, not bytes.
        pdu.write(text.length());
        // Each 7-bit character is placed right after the previous one: acc gathers the bits and
        // writes every full byte low end first, so 8 characters, 56 bits, give exactly 7 bytes.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // One to seven leftover bits form a last, partly filled byte.
        if (bits > 0) {
            pdu.write(acc);
        }
        return pdu.toByteArray();
    }
}
