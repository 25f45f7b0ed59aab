/*
 * Declares a: given a Class, it returns a value of that type.
 */
package w8;

public interface c_2 {

    <T> T a(Class<T> type);
}
