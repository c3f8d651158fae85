/*
 * Callback pair through which each query returns its result or an error message.
 */
package one.mstudio.qrbar.greyList.database;

public interface QueryResponse<T> {

    void onSuccess(T object);

    void onFailure(String errorMessage);
}
