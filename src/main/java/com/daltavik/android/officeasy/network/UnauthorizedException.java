/*
 * Unchecked exception for HTTP 401 replies that carries only a message.
 */
package com.daltavik.android.officeasy.network;

/**
 * 401异常(无权限拒绝访问,一般是Token已过期)
 */
public class UnauthorizedException extends RuntimeException {
    public UnauthorizedException(String message) {
        super(message);
    }
}
