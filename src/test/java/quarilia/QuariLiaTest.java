package quarilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.FormEngineExample.NAMES;

import com.newgen.omniforms.FormReference;
import com.newgen.omniforms.context.FormContext;
import org.junit.Test;

public class QuariLiaTest {

    final QuariLia quariLia = new QuariLia();

    static FormReference open(String processInstanceId, String mobile) {
        FormReference form = FormContext.open("EXT_OTP", processInstanceId, "OTP Test").getFormReference();
        form.setNGValue("MobileNo", mobile);
        return form;
    }

    static boolean otpControlsShown(FormReference form) {
        assertEquals(form.isVisible("txtOTP"), form.isVisible("btnVerify"));
        return form.isVisible("txtOTP");
    }

    @Test
    public void formLoadOffersSendWhileStatusIsBlankElseShowsTheStatusControls() {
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
        FormReference form = open("WI-nomobile", "");
        quariLia.GenerateSendOTP(NAMES);
        assertEquals("Send OTP Error", form.getNGValue("OTPStatus"));
        assertEquals("Resend OTP", form.getCaption("btnSendOTP"));
        assertFalse(otpControlsShown(form));
    }
}
