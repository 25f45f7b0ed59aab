/*
 * The body of a password change. When it is passed to ApiClient, Gson serializes its four public
 * fields under their own names.
 */
package model;

public class ChangePasswordRequest {

    public final String userId, oldPassword, newPassword, token;

    public ChangePasswordRequest(String userId, String oldPassword, String newPassword, String token) {
        this.userId = userId;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.token = token;
    }
}
