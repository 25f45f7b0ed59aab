/*
 * Returns a new StringBuilder that starts with the given string's characters.
 */
package util;

public class StringHelper {

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder(str);
    }
}
