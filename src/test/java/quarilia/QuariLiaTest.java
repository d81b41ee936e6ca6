/*
 * Drives QuariLia's three form events, VisibilityOfAssociatedFields, GenerateSendOTP and
 * VerifyOTP, against the stub form engine, always passing the shared NAMES control list. Each test
 * opens its own workitem with a mobile number, fires events and checks the status text, the Send
 * caption, the OTP controls' visibility and the OTP stored in the workitem's row. A send reaches a
 * local SMS gateway server that runs only for that one call, and the password given to that server
 * decides whether the send succeeds. Each test uses a distinct process instance id, so queries
 * keyed on that id see only that test's row.
 */
package quarilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.FormEngineExample.NAMES;

import com.newgen.omniforms.FormReference;
import com.newgen.omniforms.context.FormContext;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.util.Properties;
import org.junit.Test;
import standin.SmsGateway;

public class QuariLiaTest {

    /**
     * JUnit 4 creates a new test instance for every test method, so no QuariLia state carries over
     * between tests.
     */
    final QuariLia quariLia = new QuariLia();

    /**
     * Opening a workitem also makes it the current one, and the mobile number set here is what the
     * send and the masked load status use.
     */
    static FormReference open(String processInstanceId, String mobile) {
        FormReference form = FormContext.open("EXT_OTP", processInstanceId, "OTP Test").getFormReference();
        form.setNGValue("MobileNo", mobile);
        return form;
    }

    /**
     * The gateway accepts user otpuser only with the given password, and stopping it in finally
     * frees its port even when the send throws.
     */
    void send(String gatewayPassword) throws Exception {
        HttpServer gateway = SmsGateway.start("otpuser", gatewayPassword);
        try {
            quariLia.GenerateSendOTP(NAMES);
        } finally {
            gateway.stop(0);
        }
    }

    /**
     * The OTP entry field and the Verify button must be shown or hidden together; the shared state
     * is returned.
     */
    static boolean otpControlsShown(FormReference form) {
        assertEquals(form.isVisible("txtOTP"), form.isVisible("btnVerify"));
        return form.isVisible("txtOTP");
    }

    @Test
    public void formLoadOffersSendWhileStatusIsBlankElseShowsTheStatusControls() {
        // While OTPStatus is empty, 9876543210 is shown masked as xxxxxx3210 and only the Send
        // button is offered.
        FormReference form = open("WI-load", "9876543210");
        quariLia.VisibilityOfAssociatedFields(NAMES);
        assertEquals("Send OTP", form.getCaption("btnSendOTP"));
        assertEquals("OTP will be sent on mobile number : xxxxxx3210", form.getNGValue("OTPStatus"));
        assertFalse(otpControlsShown(form));

        form.setNGValue("OTPStatus", "OTP Sent Successfully");
        quariLia.VisibilityOfAssociatedFields(NAMES);
        assertEquals("Resend OTP", form.getCaption("btnSendOTP"));
        assertTrue(otpControlsShown(form));
    }

    @Test
    public void sendWithoutMobileNumberIsAnError() {
        // With an empty mobile number the send fails without any gateway running, yet the caption
        // still becomes Resend.
        FormReference form = open("WI-nomobile", "");
        quariLia.GenerateSendOTP(NAMES);
        assertEquals("Send OTP Error", form.getNGValue("OTPStatus"));
        assertEquals("Resend OTP", form.getCaption("btnSendOTP"));
        assertFalse(otpControlsShown(form));
    }

    @Test
    public void sendStoresTheOTPAndReportsWhetherTheGatewayTookIt() throws Exception {
        FormReference form = open("WI-send", "9876543210");
        // A successful send leaves an eight-digit OTP in the hidden OTP control and in the
        // workitem's row, which Query4 reads back.
        send("otppassword");
        assertEquals("OTP Sent Successfully", form.getNGValue("OTPStatus"));
        String otp = form.getNGValue("OTP");
        assertTrue(otp.matches("\\d{8}"));
        Properties queries = OTPMethods.loadParams("OTPProperties");
        assertEquals(otp, form.getDataFromDataSource(OTPMethods.getQuery(queries.getProperty("Query4"), "OTP", "EXT_OTP", "WI-send")).get(0).get(0));
        assertTrue(otpControlsShown(form));

        // With a wrong password the gateway answers 401, which turns the status red and hides the
        // OTP controls.
        send("wrongpassword");
        assertEquals("Message Not Sent", form.getNGValue("OTPStatus"));
        assertEquals(Color.red, form.getColor("OTPStatus"));
        assertFalse(otpControlsShown(form));

        // With no gateway listening at all, the send reports the same Message Not Sent status as a
        // rejected one.
        form.clear("OTPStatus");
        quariLia.GenerateSendOTP(NAMES);
        assertEquals("Message Not Sent", form.getNGValue("OTPStatus"));
    }

    @Test
    public void verifyAcceptsOnlyTheOTPSentWithinItsValidity() throws Exception {
        FormReference form = open("WI-verify", "9876543210");
        // No OTP has been sent for this workitem yet, so verification reports expiry.
        quariLia.VerifyOTP(NAMES);
        assertEquals("OTP Has Expired", form.getNGValue("OTPStatus"));

        send("otppassword");
        String otp = form.getNGValue("OTP");
        // Choosing whichever of 00000000 or 11111111 differs from the real OTP, and changing the
        // hidden copy too, shows that verification compares against the stored OTP.
        String edited = "00000000".equals(otp) ? "11111111" : "00000000";
        form.setNGValue("OTP", edited);
        form.setNGValue("txtOTP", edited);
        quariLia.VerifyOTP(NAMES);
        assertEquals("OTP Does Not Match", form.getNGValue("OTPStatus"));
        assertTrue(otpControlsShown(form));

        // The correct OTP verifies, clears the entry field and hides the entry field, the Verify
        // button and the Send button.
        form.setNGValue("txtOTP", otp);
        quariLia.VerifyOTP(NAMES);
        assertEquals("OTP Verified Successfully", form.getNGValue("OTPStatus"));
        assertEquals("", form.getNGValue("txtOTP"));
        assertFalse(otpControlsShown(form) || form.isVisible("btnSendOTP"));

        Properties queries = OTPMethods.loadParams("OTPProperties");
        // Query3 moves this workitem's OTPTime far into the past, so the same correct OTP now
        // falls outside its validity.
        form.saveDataIntoDataSource(OTPMethods.getQuery(queries.getProperty("Query3"), "EXT_OTP", "OTPTime", "2000-01-01 00:00:00", "WI-verify"));
        form.setNGValue("txtOTP", otp);
        quariLia.VerifyOTP(NAMES);
        assertEquals("OTP Has Expired", form.getNGValue("OTPStatus"));
    }

    @Test
    public void getQueryRefusesATemplateWhoseArgumentCountDiffers() {
        // A template with two placeholders given one argument yields this message in place of a
        // query.
        assertEquals("Arguments mismatch", OTPMethods.getQuery("SELECT $1 FROM $2", "OTP"));
    }
}
