/*
 * Gson fills message from one element of a reply array; it stays null if the key is absent.
 */
package model;

public class ChangePasswordResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
