/*
 * A request body that carries only the token field.
 */
package model;

public class TokenRequest {

    public final String token;

    public TokenRequest(String token) {
        this.token = token;
    }
}
