/*
 * Declares four start-up hooks that an application-level presenter implements.
 */
package com.garbenor.gocom.presenter.interfaces;

public interface ApplicationPresenterInterface {
    void lauchConfig();
    void lauchImageEngine();
    void lauchOkHttpEngine();
    void lauchButterKnife();
}
