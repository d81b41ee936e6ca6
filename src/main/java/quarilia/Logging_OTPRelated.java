/*
 * Appends each message, prefixed with a millisecond timestamp, to OTPService.log in the working
 * directory, opening the file in append mode and closing it again on every call.
 */
package quarilia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logging_OTPRelated {

    static final String LOGFILE = "OTPService.log";

    public void servicelog(String message) {
        try (PrintWriter log = new PrintWriter(new FileWriter(LOGFILE, true))) {
            log.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message);
        } catch (IOException e) {
            // a failure to log never reaches the caller
        }
    }
}
