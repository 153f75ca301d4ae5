package naf.sdk.common.utils.encode;

/**
 * decode is meant to reverse encode, giving back the original bytes.
 */
public interface IByteEncoder {

    /**
     * Stringify a byte array in “readable” way
     */
    public String encode(byte[] bytes);

    /**
     * Parse a string to byte array if it is encoded by “encode” method
     */
    public byte[] decode(String text);

}
