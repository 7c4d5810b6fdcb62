/*
 * Unchecked exception carrying a second text, customMessage, beside the standard message passed to
 * RuntimeException.
 */
package com.miretix.util;

/**
 * 自定义 CustomBuglyException 是一个继承自 RuntimeException 的异常类。
 * 这意味着这个异常是未经检查的异常，也称为运行时异常，它可以在程序运行时发生，而不需要显式声明或处理。
 */

public class CustomBuglyException extends RuntimeException {
    /**
     * Kept apart from getMessage(). It is set only through the constructor.
     */
    private String customMessage;

    public CustomBuglyException(String message, String customMessage) {
        super(message);
        this.customMessage = customMessage;
    }

    public String getCustomMessage() {
        // Returns the constructor's second argument unchanged, or null if null was passed.
        return customMessage;
    }
}
