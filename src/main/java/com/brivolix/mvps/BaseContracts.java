package com.brivolix.mvps;

/**
 * The two sides of every view/presenter pair: a view is handed its presenter once, before input.
 */
public interface BaseContracts {
    interface BasePresenter {
    }

    interface BaseView<P extends BasePresenter> {
        void setPresenter(P presenter);
    }
}
