/*
 * Declares one no-argument method, I, which returns an untyped Object.
 */
package app.codec;

public interface s1_2 {

    Object I();
}
