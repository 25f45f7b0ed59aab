/*
 * One element of a login reply array. Gson fills the private fields by matching JSON keys,
 * including _id, and any key missing from the JSON leaves its field null.
 */
package model;

public class LoginResponse {

    private String _id, name, userType, token, subscriptionDays;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getUserType() {
        return userType;
    }

    public String getToken() {
        return token;
    }

    public String getSubscriptionDays() {
        return subscriptionDays;
    }
}
