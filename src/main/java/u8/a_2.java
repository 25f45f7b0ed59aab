/*
 * An empty interface that s8.a_2 keeps a reference to.
 */
package u8;

public interface a_2 {
}
