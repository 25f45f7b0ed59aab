/*
 * Declares one no-argument method, I, which returns an untyped Object; it has the same shape as
 * s1_2.
 */
package o9;

public interface i_2 {

    Object I();
}
