/*
 * Declares one method, g, which maps two strings to a string.
 */
package b7;

public interface b_2 {

    String g(String str, String str2);
}
