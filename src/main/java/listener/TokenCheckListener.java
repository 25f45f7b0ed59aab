/*
 * Receives the outcomes of ApiClient's second post overload on the main thread, with replies
 * parsed as ChangePasswordResponse lists.
 */
package listener;

import java.util.List;

import model.ApiError;
import model.ChangePasswordResponse;

public interface TokenCheckListener {

    void onSuccess(List<ChangePasswordResponse> list);

    void onFailure(Exception e);

    void onError(ApiError apiError);
}
