/*
 * Holds the read-only message of a backend reply that wasn't an array.
 */
package model;

public class ApiError {

    private final String message;

    public ApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
