/*
 * Pairs a login View with a Presenter bound to it; the presenter adds getLogin for email and
 * password.
 */
package one.mstudio.qrbar.login;

import one.mstudio.qrbar.interfaces.BasePresenter;
import one.mstudio.qrbar.interfaces.BaseView;

public class LoginContracter {

    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<View> {

        void getLogin(String email, String password);
    }
}
