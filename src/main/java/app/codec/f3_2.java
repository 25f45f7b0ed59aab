/*
 * Declares one method, d, which takes a byte array with an offset and a length and returns bytes.
 */
package app.codec;

public interface f3_2 {

    byte[] d(byte[] bytes, int off, int len);
}
