/*
 * Outcome of an HTTP access as an enum whose constants each carry an int code, with a lookup from
 * code back to constant.
 */
package naf.sdk.common.utils.http;

public enum HttpAccessStatus {
    Timeout(-2),
    Error(-1),
    NotDone(0),
    Done(1);
    private int Code;
    HttpAccessStatus(int i)
    {
        Code =i ;
    }
    public int getCode()
    {
        return Code;
    }

    /**
     * Overloads the enum's valueOf(String); 0, 1 and -1 map to their constants, and any other
     * code, including Timeout's -2, yields null.
     */
    public static HttpAccessStatus valueOf(int code) {
        HttpAccessStatus type = null;
        switch(code)
        {
            case 0:
            {
                type = NotDone;
                break;
            }
            case 1:
            {
                type = Done;
                break;
            }
            case -1:
            {
                type = Error;
                break;
            }
            default:
                break;
        }
        return type;
    }
}
