/*
 * Declares one method, g, with the same two-string signature as b_2.
 */
package b7;

public interface c3_2 {

    String g(String str, String str2);
}
