/*
 * The login body. LoginClickListener fills it with the trimmed credentials and the activity's
 * token.
 */
package model;

public class LoginRequest {

    public final String username, password, token;

    public LoginRequest(String username, String password, String token) {
        this.username = username;
        this.password = password;
        this.token = token;
    }
}
