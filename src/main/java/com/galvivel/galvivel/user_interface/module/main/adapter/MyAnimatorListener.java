/*
 * Implements every Animator.AnimatorListener callback with an empty body, so an instance reacts to
 * nothing until a subclass overrides a method.
 */
package com.galvivel.galvivel.user_interface.module.main.adapter;

import android.animation.Animator;

/**
 * 动画监听，子类只覆盖需要的回调
 */
public class MyAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
