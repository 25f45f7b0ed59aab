/*
 * Receives the outcomes of ApiClient's login post on the main thread, one callback per outcome.
 */
package listener;

import java.util.List;

import model.ApiError;
import model.LoginResponse;

public interface ApiListener {

    void onSuccess(List<LoginResponse> list);

    void onFailure(Exception e);

    void onError(ApiError apiError);
}
