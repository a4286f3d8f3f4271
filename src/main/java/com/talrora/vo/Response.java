/*
 * Base result of a server call that records whether it failed and, if so, an HTTP status and a
 * message for the user. The no-argument constructor marks success; the Throwable constructor marks
 * failure and takes the status and message from the exception.
 */
package com.talrora.vo;

import com.rv.restclient.RestException;

import java.io.Serializable;

public class Response implements Serializable {

    public static final int SESSION_EXPIRED = 13;
    private Throwable exception;
    private boolean noException = true;
    public int statusCode;
    public String serverErrorMessage;

    public Response() {

    }

    public Response(Throwable e) {
        exception = e;
        handleException();
    }

    /**
     * A RestException supplies its HTTP status code and message; any other Throwable, including
     * null, leaves statusCode at 0 and sets a fixed connection message.
     */
    private void handleException() {
        noException = false;
        if (exception instanceof RestException) {
            RestException restException = (RestException) exception;
            statusCode = restException.getHttpStatusCode();
            serverErrorMessage = exception.getMessage();
        } else {
            serverErrorMessage = "Couldn't establish a connection with server.";
        }
    }

    /**
     * False exactly when the Throwable constructor was used; nothing in this class resets the
     * flag.
     */
    public boolean isSuccess() {
        return noException;
    }
}
