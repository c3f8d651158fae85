/*
 * Methods a view offers a presenter: setup, progress show and dismiss, failure and retry handling,
 * and toasts.
 */
package one.mstudio.qrbar.interfaces;

public interface BaseView {

    void init();

    void showPb();

    void dismissPb();

    void onFailure(Object retrofitInterface, Object call, Object throwable, Object showPb);

    void showRetryDialog(Object retrofitInterface, Object call, String message);

    void showToast(String message);
}
