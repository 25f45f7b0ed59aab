/*
 * Declares nextDouble, which returns a double or throws the checked q2.b_2.
 */
package q2;

public interface c_2 {

    double nextDouble() throws b_2;
}
