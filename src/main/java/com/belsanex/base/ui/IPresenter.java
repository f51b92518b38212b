package com.belsanex.base.ui;

/**
 * The same presenter contract as BasePresenter2, under the name some contracts use.
 */
public interface IPresenter<V> extends BasePresenter2<V> {
}
