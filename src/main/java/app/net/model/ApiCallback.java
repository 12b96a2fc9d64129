package app.net.model;

public interface ApiCallback {
    /**
     * The result arrives untyped, so the receiver must cast it to the expected type.
     */
    void onSuccess(Object resultSet);

    void onError(int state, String message);
}
