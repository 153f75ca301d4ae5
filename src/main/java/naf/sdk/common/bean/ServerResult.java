/*
 * Pairs the class of an answer type with a value of that type; value stays null until setValue is
 * called.
 */
package naf.sdk.common.bean;

public class ServerResult<T extends IResponse> {
    /**
     * Stored because T is erased at runtime, so this class object is the only way to name the type
     * when parsing.
     */
    private final Class<T> responseClassType;
    private T value;

    public ServerResult(Class<T> responseClassType) {
        this.responseClassType = responseClassType;
    }

    public Class<T> getResponseClassType() {
        return responseClassType;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
