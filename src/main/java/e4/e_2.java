/*
 * Declares one no-argument method, get, which returns an untyped Object.
 */
package e4;

public interface e_2 {

    Object get();
}
