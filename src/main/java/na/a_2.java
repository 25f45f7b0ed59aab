/*
 * Declares one no-argument method, f, which returns an untyped Object.
 */
package na;

public interface a_2 {

    Object f();
}
