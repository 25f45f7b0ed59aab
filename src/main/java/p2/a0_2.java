/*
 * Declares one method, h, which takes a c_2 reader and a float, returns Object and may throw
 * q2.b_2.
 */
package p2;

public interface a0_2 {

    Object h(q2.c_2 reader, float f) throws q2.b_2;
}
