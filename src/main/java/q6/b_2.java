/*
 * Declares one no-argument method, I, which returns an untyped Object.
 */
package q6;

public interface b_2 {

    Object I();
}
