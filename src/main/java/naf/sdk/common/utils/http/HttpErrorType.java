/*
 * Categories of HTTP error, each with a fixed int code: -1 for no error, 0 for other errors, and 1
 * to 4 for specific failures.
 */
package naf.sdk.common.utils.http;

public enum HttpErrorType {

    HTTP_ERR_NONE(-1),

    HTTP_ERR_OTHERS(0),

    HTTP_ERR_TIMEOUT(1),

    HTTP_ERR_IO(2),

    HTTP_ERR_URL(3),
    HTTP_ERR_SOCKET(4);
    private int mCode;

    private HttpErrorType(int c) {
        mCode = c;
    }

    public int getCode() {
        return mCode;
    }

}
