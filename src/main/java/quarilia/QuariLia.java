/*
 * Form-facing entry points for the OTP flow: each builds a fresh OTPMethods for the current form,
 * runs the requested action and, for send and verify, immediately refreshes field visibility so
 * the layout follows the status just written. Exceptions raised inside the try blocks are logged
 * and not rethrown.
 */
package quarilia;

import com.newgen.omniforms.FormReference;
import com.newgen.omniforms.context.FormContext;

import java.util.ArrayList;

public class QuariLia {
    
    Logging_OTPRelated objLog = new Logging_OTPRelated();

    /**
     * Verification must come before the visibility refresh, because the refresh reads the label
     * that verifyOTP writes; the log line then reports whether the control named otpSent is
     * visible.
     */
    public void VerifyOTP(ArrayList<String> paramList){
        FormReference formObject = FormContext.getCurrentInstance().getFormReference();
        OTPMethods m = new OTPMethods();
        try{
            objLog.servicelog("QuariLia VerifyOTP :");
            m.verifyOTP(paramList);
            m.visibilityInvisibilityOfFields(paramList);
            objLog.servicelog("Is visible otpsent QuariLia:" + formObject.isVisible("otpSent"));
            objLog.servicelog("QuariLia VerifyOTP completed:");
        }
        catch(Exception e){
            objLog.servicelog("QuariLia VerifyOTP Exception:" + e.getMessage());
        }
    }
    
    /**
     * Same order as VerifyOTP: the send writes the status label, then the layout is derived from
     * it.
     */
    public void GenerateSendOTP(ArrayList<String> paramList){
        OTPMethods m = new OTPMethods();
        try{
            objLog.servicelog("QuariLia GenerateSendOTP :");
            m.generateSendOTP(paramList);
            m.visibilityInvisibilityOfFields(paramList);
            objLog.servicelog("QuariLia GenerateSendOTP completed:");
        }
        catch(Exception e){
            objLog.servicelog("QuariLia GenerateSendOTP Exception:" + e.getMessage());
        }
    }
    
    public void VisibilityOfAssociatedFields(ArrayList<String> paramList){
        OTPMethods m = new OTPMethods();
        try{
            objLog.servicelog("QuariLia VisibilityOfAssociatedFields :");
            m.visibilityInvisibilityOfFields(paramList);
            objLog.servicelog("QuariLia VisibilityOfAssociatedFields completed:");
        }
        catch(Exception e){
            objLog.servicelog("QuariLia VisibilityOfAssociatedFields Exception:" + e.getMessage());
        }
    }
    
    public static void main(String args[]){
        
    }
}
