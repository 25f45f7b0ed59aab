/*
 * A checked exception that carries only a message; c_2.nextDouble declares it.
 */
package q2;

public class b_2 extends Exception {

    public b_2(String message) {
        super(message);
    }
}
