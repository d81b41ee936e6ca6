/*
 * Generates one-time passwords on a form, stores them through configured SQL templates, sends them
 * by SMS over an HTTP POST, checks what the user types, and rearranges form fields to match the
 * outcome. Each public action receives the same positional list of form field names, reads values
 * from the current form and writes a status string into the label named at index 6. That status
 * string links the steps: visibilityInvisibilityOfFields reads it back to choose which controls to
 * show, so the texts returned by the generate and verify methods must match the ones it tests.
 * Query templates, the SMS text and the endpoint settings come from the OTPProperties resource
 * bundle and are filled through getQuery's numbered $ placeholders.
 */
package quarilia;

import com.newgen.omniforms.FormConfig;
import com.newgen.omniforms.FormReference;
import com.newgen.omniforms.context.FormContext;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

public class OTPMethods {

    /**
     * Body of the latest SMS response, filled by sendSMS and inspected by triggerSMS after it
     * returns; it is shared instance state, so those two calls must run in that order on the same
     * instance.
     */
    String returnmsg = "";
    /**
     * Connection of the latest SMS request; sendSMS assigns and returns it, and it keeps its
     * previous value (null on a new instance) if opening a new one fails.
     */
    HttpURLConnection connection = null;
    /**
     * Taken from the form context active when the object is built, so instances must be created
     * while a form request is being handled.
     */
    FormConfig formConfig = FormContext.getCurrentInstance().getFormConfig();
    Logging_OTPRelated objLog = new Logging_OTPRelated();
    /**
     * Holds the keys Query1 to Query4, otpsms, smsqueryParam and the SMS url, username and
     * password entries; stays null if loading raises IOException.
     */
    Properties queryProperties;
    /**
     * Passed as the last argument to every database query here, tying stored OTP rows to this
     * process instance.
     */
    String processinstanceid;
    /**
     * Used only as the $1 value of the SMS text template.
     */
    String processname;

    /**
     * Reads the process identifiers from the form configuration and loads the property bundle once
     * per instance; an IOException during loading is only logged.
     */
    public OTPMethods() {
        try {
            processinstanceid = formConfig.getConfigElement("ProcessInstanceId");
            processname = formConfig.getConfigElement("ProcessName");
            queryProperties = loadParams("OTPProperties");
        } catch (IOException e) {
            objLog.servicelog("property file loading error :" + e.getMessage());
        }
    }

    /**
     * Copies every key of the named resource bundle into a Properties object; the bundle is found
     * by ResourceBundle's base-name and default-locale lookup, so the name carries no .properties
     * suffix.
     */
    public static Properties loadParams(String propFileName) throws IOException {
        Properties prop = new Properties();
        ResourceBundle bundle = ResourceBundle.getBundle(propFileName);
        Enumeration<String> enumeration = bundle.getKeys();
        while (enumeration.hasMoreElements()) {
            String key = enumeration.nextElement();
            prop.put(key, bundle.getObject(key));
        }
        return prop;
    }

    /**
     * Sends an OTP only when the mobile field at index 8 holds a real value; empty text and the
     * literal "null" both count as blank, and then no database or SMS call is made.
     */
    public void generateSendOTP(ArrayList<String> paramList) {
        FormReference formObject = FormContext.getCurrentInstance().getFormReference();
        String status = null;
        String Mobilenum = formObject.getNGValue(paramList.get(8));// mobile no field
        if (!(Mobilenum == null || Mobilenum.equals("") || Mobilenum.equals("null"))) {
            status = actualgenerateSendOTP(Mobilenum, paramList);
        }
        // status is null only when the send was skipped, because actualgenerateSendOTP always
        // returns a string.
        if (status == null) {
            status = "Send OTP Error";
        }
        formObject.setNGValue(paramList.get(6), status);
    }

    /**
     * Stores the verification status through Query3, reads the label text back through Query4 and
     * shows that stored value rather than the local status; the entry field at index 4 is then
     * cleared so another check needs fresh input.
     */
    public void verifyOTP(ArrayList<String> paramList) {
        FormReference formObject = FormContext.getCurrentInstance().getFormReference();
        String status = null;
        try {
            status = actualVerifyOTP(paramList);
            if (status == null) {
                status = "Verify OTP Error";
            }
            objLog.servicelog("verifyOTP before setting output label :" + status);
            objLog.servicelog(" paramList.get(0) :" + paramList.get(0));
            objLog.servicelog(" paramList.get(6) :" + paramList.get(6));
            String query = getQuery(queryProperties.getProperty("Query3"), new String[]{paramList.get(0), paramList.get(6),status,processinstanceid});
            objLog.servicelog("query update output label:" + query);
            int output = formObject.saveDataIntoDataSource(query);
            objLog.servicelog("data saved:" + output);
            query = getQuery(queryProperties.getProperty("Query4"), new String[]{paramList.get(6), paramList.get(0),processinstanceid});
            objLog.servicelog("query select output label:" + query);
            List<List<String>> dataFromDataSource = formObject.getDataFromDataSource(query);
            // An empty Query4 result makes get(0) throw, and the catch below then shows the
            // computed status instead.
            objLog.servicelog("data retreived:" + dataFromDataSource.get(0).get(0));
            formObject.setNGValue(paramList.get(6), dataFromDataSource.get(0).get(0));
            objLog.servicelog("formobject value verifyOTP after setting output label :" + formObject.getNGValue(paramList.get(6)));
            formObject.clear(paramList.get(4));
        } catch (Exception e) {
            objLog.servicelog("VerifyOTP error :" + e.getMessage());
            // status is still null here only if actualVerifyOTP itself threw.
            formObject.setNGValue(paramList.get(6), status == null ? "Verify OTP Error" : status);
        }
    }

    /**
     * Returns one of three texts: "OTP Sent Successfully", "Message Not Sent", or "Send OTP
     * Error:" followed by the exception message; the last still contains "Send OTP Error", which
     * is how visibilityInvisibilityOfFields recognises it.
     */
    public String actualgenerateSendOTP(String mobileNo, ArrayList<String> paramList) {
        FormReference formObject = FormContext.getCurrentInstance().getFormReference();
        String smsstatus = "Send OTP Error";
        try {
            // Field 2 is blanked before the new OTP is written, so if a step between them throws,
            // the previous OTP does not remain in it.
            formObject.setNGValue(paramList.get(2), "");
            String otp = generateOTP(8);
            formObject.setNGValue(paramList.get(2), otp);
            objLog.servicelog("otp generated");
            // Query1 takes, in placeholder order $1 to $5, the field names at indexes 0, 3 and 2
            // as plain values, then the generated OTP and the process instance id.
            String query = getQuery(queryProperties.getProperty("Query1"), new String[]{paramList.get(0), paramList.get(3),paramList.get(2),otp,processinstanceid});
            objLog.servicelog("query generateSendOTP prepared");
            int output = formObject.saveDataIntoDataSource(query);
            objLog.servicelog("data saved:" + output);
            String message = getQuery(queryProperties.getProperty("otpsms"), new String[]{processname, otp});
            objLog.servicelog("message prepared");
            boolean status = triggerSMS(mobileNo, message);
            objLog.servicelog("status:" + status);
            if (status) {
                smsstatus = "OTP Sent Successfully";
            } else {
                smsstatus = "Message Not Sent";
            }
            objLog.servicelog("smsstatus :" + smsstatus);
        } catch (Exception ex) {
           return "Send OTP Error:" + ex.getMessage();
        }
        return smsstatus;
    }

    /**
     * Looks up the stored OTP with Query2 and compares it with the text in the entry field at
     * index 4: no row gives "OTP Has Expired", a different first cell gives "OTP Does Not Match",
     * an equal one gives "OTP Verified Successfully"; an exception is returned as "Verify OTP
     * Error :" plus its message instead of being thrown.
     */
    public String actualVerifyOTP(ArrayList<String> paramList) throws Exception {
        FormReference formObject = FormContext.getCurrentInstance().getFormReference();
        String verifyotpStatus = "Verify OTP Error";
        try {
            String OTP = formObject.getNGValue(paramList.get(4));// otp field in the form
            String query = getQuery(queryProperties.getProperty("Query2"), new String[]{paramList.get(2), paramList.get(0), paramList.get(3),processinstanceid});
            objLog.servicelog("sp code query for VerifyOTP = >>> " + query);
            List<List<String>> dataFromDataSource = formObject.getDataFromDataSource(query);
            if (dataFromDataSource.isEmpty()) {
                verifyotpStatus = "OTP Has Expired";
            } else {
                String storedOTP = dataFromDataSource.get(0).get(0);
                // The comparison is exact and case sensitive; a null entry never equals the stored
                // value and so counts as a mismatch.
                if (!storedOTP.equals(OTP)) {
                    verifyotpStatus = "OTP Does Not Match";
                } else {
                    verifyotpStatus = "OTP Verified Successfully";
                }
            }
            objLog.servicelog("verifyotpStatus :" + verifyotpStatus);
        } catch (Exception ex) {
            objLog.servicelog("Exception in sp code VerifyOTP--------- " + ex.getMessage());
            return "Verify OTP Error :" + ex.getMessage();
        }
        return verifyotpStatus;
    }

    /**
     * Shows which number will receive the OTP, keeping only its last four characters: for
     * "9876543210", length 10, substring(6, 10) gives "3210" and the label reads "OTP will be sent
     * on mobile number : xxxxxx3210".
     */
    public void setLabelWhenBlank(ArrayList<String> paramList){
        FormReference formObject = FormContext.getCurrentInstance().getFormReference();
        String Mobilenum = formObject.getNGValue(paramList.get(8));  
        if (!(Mobilenum == null || Mobilenum.equals("") || Mobilenum.equals("null"))) {
            
            int len = Mobilenum.length();
            formObject.setNGValue(paramList.get(6), "OTP will be sent on mobile number : xxxxxx" + Mobilenum.substring(len - 4, len));
         }
        
    }
   
    /**
     * Lays out the OTP controls from the status text in the label at index 6: index 1 is the
     * send/resend button, 4 the OTP entry field, 5 a field shown and hidden together with it, and
     * 7 supplies the left edge the others align to.
     */
    public void visibilityInvisibilityOfFields(ArrayList<String> paramList) {
        FormReference formObject = FormContext.getCurrentInstance().getFormReference();
        String status = formObject.getNGValue(paramList.get(6));
        
        objLog.servicelog("status is 1:" + status);
        // A blank label means no OTP has been requested yet, which the final else branch handles.
        if (!(status == null || status.equals("") || status.equals("null"))) {
            // Error texts are matched with contains because an exception message may follow the
            // prefix; these checks must stay ahead of the exact-match switch.
            if (status.contains("Send OTP Error")) {
                objLog.servicelog("status is 2:" + status);
                formObject.setVisible(paramList.get(1), true);
                formObject.setVisible(paramList.get(5), false);
                formObject.setVisible(paramList.get(4), false);
                formObject.setCaption(paramList.get(1), "Resend OTP");
                formObject.setLeft(paramList.get(1), formObject.getLeft(paramList.get(7)));
                formObject.setColor(paramList.get(6), Color.red);
            } 
            else if(status.contains("Verify OTP Error")){
                objLog.servicelog("status is 2:" + status);
                formObject.setVisible(paramList.get(1), true);
                formObject.setVisible(paramList.get(5), true);
                formObject.setVisible(paramList.get(4), true);
                formObject.setLeft(paramList.get(4), formObject.getLeft(paramList.get(7)));
                // The button goes 20 pixels right of the entry field's right edge: with the field
                // at left 100 and width 150, it lands at 270.
                formObject.setLeft(paramList.get(1), formObject.getLeft(paramList.get(4)) + formObject.getWidth(paramList.get(4)) + 20);
                formObject.setCaption(paramList.get(1), "Resend OTP");
                formObject.setColor(paramList.get(6), Color.red);
            }
            else {
                // Exact texts produced by the generate and verify methods; any other text falls to
                // default and leaves the layout as it is.
                switch (status) {
                    case "OTP Sent Successfully":
                        objLog.servicelog("status is 2:" + status);
                        formObject.setVisible(paramList.get(1), true);
                        formObject.setVisible(paramList.get(4), true);
                        formObject.setLeft(paramList.get(4), formObject.getLeft(paramList.get(7)));
                        formObject.setLeft(paramList.get(1), formObject.getLeft(paramList.get(4)) + formObject.getWidth(paramList.get(4)) + 20);
                        formObject.setCaption(paramList.get(1), "Resend OTP");
                        formObject.setVisible(paramList.get(5), true);
                       // Success states use a fixed foreground colour decoded from a hex string,
                       // while failure states use red through setColor.
                       formObject.setNGForeColor(paramList.get(6), Color.decode("#3f7f00"));
                        objLog.servicelog("status is 2  Sent Successfully :" + formObject.getLeft(paramList.get(4)));
                        objLog.servicelog("status is 2  234234:" + formObject.isVisible(paramList.get(4)));
                        break;
                        
                    case "OTP Does Not Match":
                        objLog.servicelog("status is 2:" + status);
                        formObject.setVisible(paramList.get(1), true);
                        formObject.setVisible(paramList.get(5), true);
                        formObject.setVisible(paramList.get(4), true);
                        formObject.setLeft(paramList.get(4), formObject.getLeft(paramList.get(7)));
                        formObject.setLeft(paramList.get(1), formObject.getLeft(paramList.get(4)) + formObject.getWidth(paramList.get(4)) + 20);
                        formObject.setCaption(paramList.get(1), "Resend OTP");
                        formObject.setColor(paramList.get(6), Color.red);
                        break;
                        
                    case "OTP Has Expired":
                        objLog.servicelog("status is 2:" + status);
                        formObject.setVisible(paramList.get(1), true);
                        formObject.setVisible(paramList.get(5), false);
                        formObject.setVisible(paramList.get(4), false);
                        formObject.setCaption(paramList.get(1), "Resend OTP");
                        formObject.setLeft(paramList.get(1), formObject.getLeft(paramList.get(7)));
                        formObject.setColor(paramList.get(6), Color.red);
                        break;
                        
                    // After a successful check no further input is offered, so the button, the
                    // entry field and the field at index 5 are all hidden.
                    case "OTP Verified Successfully":
                        objLog.servicelog("status is 2:" + status);
                        formObject.setVisible(paramList.get(1), false);
                        formObject.setVisible(paramList.get(5), false);
                        formObject.setVisible(paramList.get(4), false);
                        formObject.setNGForeColor(paramList.get(6), Color.decode("#3f7f00"));
                        break;
                        
                    case "Message Not Sent":
                        objLog.servicelog("status is 2:" + status);
                        formObject.setVisible(paramList.get(1), true);
                        formObject.setVisible(paramList.get(5), false);
                        formObject.setVisible(paramList.get(4), false);
                        formObject.setCaption(paramList.get(1), "Resend OTP");
                        formObject.setLeft(paramList.get(1), formObject.getLeft(paramList.get(7)));
                        formObject.setColor(paramList.get(6), Color.red);
                        break;
                        
                    default:
                        break;
                }
                // Only this switch path makes the label visible; the two error paths leave its
                // visibility unchanged.
                formObject.setVisible(paramList.get(6), true);
            }
            
        } else {
            // Initial state before any send: caption back to "Send OTP", entry fields hidden,
            // label in black and then overwritten with the masked number when one exists.
            objLog.servicelog("status is 2 " + status);
            formObject.setVisible(paramList.get(1), true);
            formObject.setCaption(paramList.get(1), "Send OTP");
            formObject.setVisible(paramList.get(5), false);
            formObject.setVisible(paramList.get(4), false);
            formObject.setColor(paramList.get(6), Color.BLACK);
            formObject.setLeft(paramList.get(1), formObject.getLeft(paramList.get(7)));
             setLabelWhenBlank(paramList);
        }
    }
    
    /**
     * Builds a string of len decimal digits, each drawn uniformly by SecureRandom.nextInt(10); a
     * string is kept so leading zeros survive, and len 0 gives an empty string.
     */
    static String generateOTP(int len)    {
        String numbers = "0123456789";
        SecureRandom random = new SecureRandom();
        String otp = "";
        for (int i = 0; i < len; i++)
        {
            otp = otp + numbers.charAt(random.nextInt(numbers.length()));
        }
        return otp;
    }
    
    
    /**
     * Reports success only for HTTP 200 with a body containing "<return>S</return>"; a body
     * containing "401" is logged as a credentials problem, and every other outcome, including an
     * exception from sendSMS or a null connection, returns false.
     */
    private boolean triggerSMS(String mobileNo, String message) {
        try{
            HttpURLConnection connection = sendSMS(mobileNo, message);
            int res = connection.getResponseCode();
            objLog.servicelog("res :" + res);
            if (res == HttpURLConnection.HTTP_OK) {
                objLog.servicelog("sms return values " + returnmsg);
                if (returnmsg.contains("<return>S</return>")) {
                    objLog.servicelog("message sent");
                    return true;
                } else if (returnmsg.contains("401")) {
                    objLog.servicelog("Error in sending SMS for mobile " + mobileNo + "  . Server responded with " + res + " .Credentials Error, may be invalid username or password ");
                    return false;
                } else {
                    return false;
                }
            } else {
                objLog.servicelog("In valid response received from server. " + res);
                return false;
            }
        }catch(Exception ex){
            objLog.servicelog("triggerSMS error :" + ex.getMessage());
        }
        return false;
    }
    
    /**
     * Posts the filled smsqueryParam template ($1 mobile, $2 message, $3 username, $4 password) as
     * text/xml to the configured URL and collects the reply into returnmsg; an IOException is only
     * logged, so the caller still gets the connection and judges the outcome by its response code.
     */
    private HttpURLConnection sendSMS(String mobileNo, String message) throws Exception {
        // the response of the previous request must not be read as this one's
        returnmsg = "";
        try {
            URL url = new URL(queryProperties.getProperty("ioclsmsurl"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // setFollowRedirects is static, so it changes the default for every HttpURLConnection
            // in the JVM, not only this one.
            HttpURLConnection.setFollowRedirects(true);
            String query = getQuery(queryProperties.getProperty("smsqueryParam"), new String[]{mobileNo, message, queryProperties.getProperty("ioclsmsusername"), queryProperties.getProperty("ioclsmspassword")});
            objLog.servicelog("sendSMS: query prepared");
            // writeBytes emits one byte per char, so the char count equals the byte count sent: a
            // 120-char body sends 120 bytes.
            connection.setRequestProperty("Content-length", String.valueOf(query.length()));
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows 98; DigExt)");
            try (DataOutputStream output = new DataOutputStream(connection.getOutputStream())) {
                output.writeBytes(query);
            }
            try (DataInputStream input = new DataInputStream(connection.getInputStream())) {
                // Each byte is appended as one char, so a multi-byte UTF-8 character in the reply
                // becomes several chars; the markers triggerSMS looks for are plain ASCII and
                // match either way.
                for (int c = input.read(); c != -1; c = input.read()) {
                    returnmsg += (char) c;
                }
            }
            objLog.servicelog("returnmsg:  :" + returnmsg);
        } catch (IOException ex) {
            objLog.servicelog("sendSMS error :" + ex.getMessage());
        }
        return connection;
    }
    
    /**
     * Fills numbered placeholders $1, $2, ... with args in order; every $ in the template is
     * counted first, so it may contain no other $, and a count different from args.length returns
     * the text "Arguments mismatch" instead. Example: "where a='$1' and b='$2'" with {"p","q"}
     * counts 2 and gives "where a='p' and b='q'".
     */
    public static String getQuery(String query, String... args) {
        StringBuffer temp = new StringBuffer(query);
        int count = 0;
        while (temp.indexOf("$") != -1) {
            count++;
            temp.deleteCharAt(temp.indexOf("$"));
        }
        // The counting loop deleted every $, so the buffer is rebuilt from the template before
        // substitution.
        temp = new StringBuffer(query);
        if (count != args.length) {
            return "Arguments mismatch";
        }
        count = 1;
        for (String arg : args) {
            // Each pass searches the buffer as already filled and replaces only the first
            // occurrence of the current placeholder.
            temp.replace(temp.indexOf("$" + count), temp.indexOf("$" + count) + ("$" + count).length(), arg);
            count++;
        }
        return temp.toString();
    }
}
