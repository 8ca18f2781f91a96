/*
 * Abstract base whose only member makes each subclass name, as a Class object, the view it serves.
 */
package com.galvivel.galvivel.presenter.module_startup;

/**
 * 界面的 presenter，子类给出它所服务的界面类
 */
public abstract class ActivityPresenter<T> {

    protected abstract Class<T> getViewClass();
}
