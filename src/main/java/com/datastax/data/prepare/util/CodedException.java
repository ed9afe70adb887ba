package com.datastax.data.prepare.util;

/**
 * Unchecked exception that can carry an error code; propertiesKey is true unless set otherwise,
 * and no public constructor sets it false.
 */
public class CodedException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private String errorCode;
    /**
     * Stays true even for the message-only constructors, which leave errorCode null.
     */
    private boolean propertiesKey = true;

    
    /**
     *
     * @param message 异常内容
     */
    public CodedException(String message) {
        super(message);
    }

    /**
     *
     * @param errorCode 错误代码
     * @param message 异常内容
     */
    public CodedException(String errorCode, String message) {
        // Delegates with propertiesKey true, so every coded instance reports true.
        this(errorCode, message, true);
    }

    /**
     *
     * @param errorCode 错误代码
     * @param message 异常内容
     * @param cause 原始异常错误
     */
    public CodedException(String errorCode, String message, Throwable cause) {
        this(errorCode, message, cause, true);
    }
    
    
    /**
     * 
     * @param errorCode 错误代码
     * @param message 异常内容
     * @param propertiesKey propertiesKey 标志
     */
    private CodedException(String errorCode, String message, boolean propertiesKey) {
        super(message);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }
    
    /**
     * Private, so propertiesKey can only be fixed by the public constructors above.
     */
    private CodedException(String errorCode, String message, Throwable cause, boolean propertiesKey) {
        super(message, cause);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }

    /**
     *
     * @param message 异常内容
     * @param cause 原始异常错误
     */
    public CodedException(String message, Throwable cause) {
        // No error code here, so getErrorCode returns null.
        super(message, cause);
    }

    /**
     * @return errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode to set
     */
    private void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @return the propertiesKey
     */
    public boolean getPropertiesKey() {
        return propertiesKey;
    }

    /**
     * @param propertiesKey the propertiesKey to set
     */
    private void setPropertiesKey(boolean propertiesKey) {
        this.propertiesKey = propertiesKey;
    }
}
