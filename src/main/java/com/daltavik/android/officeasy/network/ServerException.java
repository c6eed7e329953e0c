/*
 * Exception for 400 and 500 replies that keeps the server's error code and uses the description as
 * its message.
 */
package com.daltavik.android.officeasy.network;

/**
 * 服务器异常（400、500）
 */
public class ServerException extends RuntimeException {
    private String error;
    private String description;

    public ServerException(String error, String description) {
        super(description);
        this.error = error;
        this.description = description;
    }
}
