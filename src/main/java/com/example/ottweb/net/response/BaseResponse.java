/*
 * Generic reply envelope of a data string, a message and a success flag; success is a Boolean
 * object, so it stays null when the reply omits it.
 */
package com.example.ottweb.net.response;

public class BaseResponse {

    public String data;
    public String message;
    public Boolean success;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "data='" + data + '\'' +
                ", message='" + message + '\'' +
                ", success=" + success +
                '}';
    }
}
