/*
 * Reusable RxJava transformers that run upstream work on a background scheduler and deliver
 * results on the Android main thread, plus AutoDispose converters that end a subscription together
 * with a lifecycle. The transformers are applied with compose and paired with a bindLifecycle
 * converter via as. When no owner is given, bindLifecycle binds to the top Activity reported by
 * ActivityManager.
 */
package com.privador.library.util.rx;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import com.privador.library.ActivityManager;
import com.privador.library.ui.base.HActivity;
import com.privador.library.util.common.LogUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

    /**
     * 统一线程处理
     * <p>
     * 在activity和fragment中使用时需要和bindLifecycle绑定防止出现内存泄漏
     *
     * @param <T> 指定的泛型类型
     */
    public static <T> ObservableTransformer<T, T> scheduler() {
        // subscribeOn affects the source wherever it sits in the chain, so placing it after
        // observeOn still subscribes on io while downstream runs on the main thread.
        return upstream -> upstream
                .observeOn(AndroidSchedulers.mainThread()) //指定下游线程
                .subscribeOn(Schedulers.io()) //指定上游线程
                .unsubscribeOn(Schedulers.io())
                ;
    }

    public static <T> SingleTransformer<T, T> schedulerSingle() {
        return upstream -> upstream
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                ;
    }

    public static <T> FlowableTransformer<T, T> schedulerFlowable() {
        return upstream -> upstream
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                ;
    }

    public static <T> ObservableTransformer<T, T> scheduler2() {
        // Same as scheduler, but each subscription gets a fresh thread instead of the pooled io
        // scheduler.
        return upstream -> upstream
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.newThread())
                ;
    }

    /**
     * 根据上下文处理生命周期
     * lifecycleOwner为空时绑定当前正在展示的Activity
     *
     * @param lifecycleOwner 生命周期管理
     * @param <T>            泛型
     * @return 绑定一个指定T泛型的回调
     */
    public static <T> AutoDisposeConverter<T> bindLifecycle(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner == null) {
            return bindLifecycle();
        }

        try {
            // If building the scope throws, the exception is logged and the fallback below is
            // returned.
            return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner));
        } catch (Exception e) {
            LogUtil.collapse(e.getMessage());
            e.printStackTrace();
        }

        // Fallback scope whose lifecycle supplier yields null, used when no owner could be bound.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(() -> null));
    }


    /**
     * 绑定当前正在展示的Activity的生命周期
     *
     * @param <T> 泛型
     * @return 绑定一个指定T泛型的回调
     */
    public static <T> AutoDisposeConverter<T> bindLifecycle() {
        Activity topActivity = ActivityManager.getInstance().getTopActivity();

        if (topActivity != null) {
            try {
                // The top Activity is cast to HActivity, so any other Activity type throws
                // ClassCastException, which the catch logs before falling through to the fallback.
                return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((HActivity) topActivity));
            } catch (Exception e) {
                LogUtil.collapse(e.getMessage());
                e.printStackTrace();
            }
        }
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(() -> null));
    }
}
