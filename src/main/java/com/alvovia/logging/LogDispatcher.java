/*
 * Calls are dropped until setLogger installs a target, and each later setLogger redirects all
 * following calls. Methods taking a tag pass it through unchanged; the message-only ones use the
 * dispatcher's tag when non-null and otherwise the target's getTag. buildPayload and reverse are
 * string helpers that touch no logging state.
 */
package com.alvovia.logging;

import java.io.UnsupportedEncodingException;

/** Singleton that forwards log calls to the configured logger, if any.
 */
public class LogDispatcher implements Logger {
    private static LogDispatcher instance = null;
    private Logger logger;
    private String tag;

    private LogDispatcher(){
    }

    public static LogDispatcher getInstance(){
        if(instance == null) {
            instance = new LogDispatcher();
        }
        return instance;
    }

    public void setLogger(Logger logger){
        this.logger = logger;
    }

    @Override
    public String getTag(){
        return this.tag;
    }

    @Override
    public void logDebug(String tag, String message) {
        if(logger != null) {
            logger.logDebug(tag, message);
        }
        // ignore
    }

    @Override
    public void logWarning(String tag, String message) {
        if(logger != null) {
            logger.logWarning(tag, message);
        }
        // ignore
    }

    @Override
    public void logError(String tag, String message, Throwable e) {
        if(logger != null) {
            logger.logError(tag, message, e);
        }
        // ignore
    }

    @Override
    public void logInfo(String tag, String message) {
        if(logger != null) {
            logger.logInfo(tag, message);
        }
        // ignore
    }

    public void logDebug(String message) {
        if(logger != null) {
            // The tag is chosen per call, so the target's current getTag is used whenever the
            // dispatcher's tag is null.
            logger.logDebug(this.tag != null? this.tag : logger.getTag(), message);
        }
    }

    public void logWarning(String message) {
        if(logger != null) {
            logger.logWarning(this.tag != null? this.tag : logger.getTag(), message);
        }
    }

    public void logError(String message, Throwable e) {
        if(logger != null) {
            logger.logError(this.tag != null? this.tag : logger.getTag(), message, e);
        }
    }

    public void logInfo(String message) {
        if(logger != null) {
            logger.logInfo(this.tag != null? this.tag : logger.getTag(), message);
        }
    }

    // Builds a mangled string from the input, its byte sum and the digits after the separator
    public String buildPayload(String arg1, int mm, String arg2)
            throws UnsupportedEncodingException {
        // Bytes come from arg2's charset and are signed, so any byte of 0x80 or more lowers the
        // sum; an unknown charset name throws UnsupportedEncodingException.
        int sum = 0;

        for (byte b : arg1.getBytes(arg2)) {
            sum += b;
        }

        String separator = chooseSeparator(arg1, mm, arg2);
        // Pattern.quote makes separators such as "." and "|" split literally instead of as regex
        // operators.
        String[] split = arg1.split(java.util.regex.Pattern.quote(separator));
        String prefix = split[0];
        String num = split[1];
        char[] arr = num.toCharArray();
        
        String digits = "";
        // Keeps only the digit characters of the second part, in order; with none a fixed fallback
        // string is used.
        for(char ch:arr){
        	if(Character.isDigit(ch)){
        		digits += ch;
        	}
        }
        if(digits.length() == 0){
        	digits = "42";
        }
        
        // Joins fixed fragments picked by mm, mm/10 as a float, the prefix, the byte sum divided
        // by 2 when mm is 0 and by 3 otherwise, the digits' number cast to a char, a fragment
        // picked by that number being odd with mm non-zero, and a slice of prefix: for mm 1 its
        // first half reversed, e.g. "abcdef" gives "cba", otherwise its first third.
        String score1 = (mm == 1 ? "123\"x\":42"+ mm +":" : "\"x\"556:'142'"+mm+"2'") +  ((float)mm/10f) +
                prefix + " " + "{"+"\"" + "," + (sum/(mm == 0 ? 2:3))
        		 + "[" + "\n" + "}" + "\r" + "[,,"+((char)(Integer.parseInt(digits))) + (Integer.parseInt(digits) % 2 != 0 && mm != 0 ? "F1u23\u0441"
                        + "k<!" : "1sU\u04413k&") +
                (mm == 1 ? "\"221y\":17":"\"y32\":4:17")+
                (mm == 1?reverse(prefix.substring(0, prefix.length() / 2)) : prefix.substring(0, prefix.length() / 3));

        return score1;
    }

    private String chooseSeparator(String surname, int mm, String win){
        // Picks "-" when mm exceeds win's length, else "_" when mm is below surname's length, else
        // "." when win starts with "win", else "|"; e.g. mm 1, surname "ab_12", win "UTF-8" gives
        // "_".
        return mm > win.length() ? "-" : mm < surname.length()? "_" : win.startsWith("win") ? "." : "|";
    }

    /**
     * Appends characters from last to first, so "abc" gives "cba".
     */
    public String reverse(String s){
        int length = s.length();
        StringBuffer reverse = new StringBuffer();
        for (int i = 0; i < length; i++) {
            reverse.append(s.charAt(length - 1 - i));
        }
        return reverse.toString();
    }

}
