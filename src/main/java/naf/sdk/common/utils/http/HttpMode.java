/*
 * HTTP request methods with int codes; toString compares codes and prints GET for Get and POST for
 * any other mode.
 */
package naf.sdk.common.utils.http;

public enum HttpMode {
    Get(1),
    Post(2);

    private int Code;
    HttpMode(int code)
    {
        this.Code = code;
    }
    public int getCode()
    {
        return Code;
    }

    @Override
    public String toString(){
        return this.getCode() == Get.getCode() ? "GET" : "POST";
    }
}
