/*
 * Reports an API call outcome: a result object, or an error code and message.
 */
package app.net.model;

public interface ApiCallback {
    void onSuccess(Object result);

    void onError(int code, String message);
}
