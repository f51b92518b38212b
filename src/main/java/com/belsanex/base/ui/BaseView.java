package com.belsanex.base.ui;

/**
 * The view side of a screen's contract. Its presenter hands itself over through setPresenter when
 * it is constructed (see BasePresenter), so a screen creates its presenter and receives it here.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
