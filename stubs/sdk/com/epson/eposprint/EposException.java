// Stand-in for Epson ePOS-Print's EposException, the error the ePOS-like printer SDKs (F5 SPRT driver) raise; unchecked, as the app catches it around code that may not throw it.
package com.epson.eposprint;

public class EposException extends RuntimeException {
    public EposException(String message, Throwable cause) {
        super(message, cause);
    }
}
