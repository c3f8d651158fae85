/*
 * Presenter contract: attachView binds a view of type T, and detach releases it.
 */
package one.mstudio.qrbar.interfaces;

public interface BasePresenter<T extends BaseView> {

    void attachView(T obj);

    void detach();

}
