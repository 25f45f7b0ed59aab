/*
 * Declares b, which produces an Object from the c_2 passed in.
 */
package w8;

public interface d {

    Object b(c_2 container);
}
