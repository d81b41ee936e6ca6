// Example standing in for the form engine, which is not here: it opens a workitem, lays out the
// OTP controls and fires the form's events at QuariLia as a user would. Argument: the mobile number.
package standin;

import com.newgen.omniforms.FormReference;
import com.newgen.omniforms.context.FormContext;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import quarilia.QuariLia;

public class FormEngineExample {

    /** Table, Send button, hidden OTP, OTP time column, OTP field, Verify button, status, alignment control, mobile. */
    public static final ArrayList<String> NAMES = new ArrayList<>(List.of(
            "EXT_OTP", "btnSendOTP", "OTP", "OTPTime", "txtOTP", "btnVerify", "OTPStatus", "lblMobile", "MobileNo"));

    public static void main(String[] args) throws IOException {
        FormReference form = FormContext.open("EXT_OTP", "WI-1-OTP", "OTP Verification").getFormReference();
        int left = 20;
        for (int i : new int[]{7, 8, 1, 4, 5, 2, 6}) {
            form.layout(NAMES.get(i), left, 120);
            left += 140;
        }
        form.setVisible(NAMES.get(2), false);
        form.setNGValue(NAMES.get(8), args.length > 0 ? args[0] : "");
        QuariLia quariLia = new QuariLia();
        quariLia.VisibilityOfAssociatedFields(NAMES);
        show(form, "form load");
        quariLia.GenerateSendOTP(NAMES);
        show(form, "Send OTP click");
        System.out.print("Type the OTP: ");
        form.setNGValue(NAMES.get(4), new BufferedReader(new InputStreamReader(System.in)).readLine());
        quariLia.VerifyOTP(NAMES);
        show(form, "Verify click");
    }

    static void show(FormReference form, String event) {
        System.out.println("After " + event + ":");
        form.print();
    }
}
