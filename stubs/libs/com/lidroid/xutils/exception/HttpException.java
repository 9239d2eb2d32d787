// Stand-in for xUtils 2's HttpException (not served by any registry): a failed request (a non-2xx
// reply or a transport error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /**
     * xUtils keeps the code for getExceptionCode; here it is only part of the message.
     */
    public HttpException(int exceptionCode, String message) {
        super(exceptionCode + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
