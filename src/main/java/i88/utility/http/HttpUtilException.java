/*
 * Checked exception for HttpUtil failures; GetStackTrace prints an exception's stack trace into a
 * string, which HttpUtil uses as the new exception's message.
 */
package i88.utility.http;

import java.io.PrintWriter;
import java.io.StringWriter;

public class HttpUtilException extends Exception {

	private static final long serialVersionUID = 6845809976745446322L;

	public HttpUtilException(String message) {
		super(message, null);
	}
	
	public HttpUtilException(String message, Exception exception) {
		super(message, exception);
	}
	
	public static String GetStackTrace(Exception p_Exception){
		StringWriter _SW = new StringWriter();

	    PrintWriter _PW = new PrintWriter(_SW);
        p_Exception.printStackTrace(_PW);
        
        return _SW.toString();
	}
}
