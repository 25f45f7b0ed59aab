/*
 * Receives the outcomes of ApiClient.get on the main thread, with reply arrays parsed as
 * SettingsResponse lists.
 */
package listener;

import java.util.List;

import model.ApiError;
import model.SettingsResponse;

public interface SettingsListener {

    void onSuccess(List<SettingsResponse> list);

    void onFailure(Exception e);

    void onError(ApiError apiError);
}
