/*
 * Process-wide event bus that hands out one BusMutableLiveData per string key, created on first
 * request and reused afterwards. BusMutableLiveData keeps a new observer from receiving the value
 * already held. observe() uses reflection to copy LiveData's mVersion into the observer wrapper's
 * mLastVersion. observeForever wraps the observer in ObserverWrapper, which drops the immediate
 * delivery made from inside observeForever. postValue goes through a main-thread Handler, so every
 * posted value is delivered in order rather than merged with later posts.
 */
package com.privador.library.util.common

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.lang.reflect.Field
import java.lang.reflect.Method

class LiveDataBus private constructor() {

    /**
     * Each key holds one instance whatever type is requested; with() casts without checking, so a
     * mismatched type fails only when a value is used.
     */
    private val busMap: MutableMap<String, BusMutableLiveData<Any>>

    /**
     * The singleton is created once, on first access to SingletonHolder.
     */
    private object SingletonHolder {
        val holder = LiveDataBus()
    }

    init {
        busMap = HashMap()
    }

    fun <T> with(key: String, type: Class<T>): BusMutableLiveData<T> {
        if (!busMap.containsKey(key)) {
            busMap[key] = BusMutableLiveData()
        }
        return busMap[key] as BusMutableLiveData<T>
    }

    fun with(key: String): BusMutableLiveData<Any> {
        return with(key, Any::class.java)
    }

    class BusMutableLiveData<T> : MutableLiveData<T>() {
        private val observerMap: MutableMap<Observer<in T>, Observer<T>> = HashMap()
        private val mainHandler = Handler(Looper.getMainLooper())
        override fun postValue(value: T) {
            // Each value gets its own Runnable, so two posts in a row both reach observers, in
            // order, on the main thread.
            mainHandler.post(PostValueTask(value))
        }

        fun call() {
            // Sets null right away, so it must be called on the main thread, and observers receive
            // null.
            value = null
        }

        private inner class PostValueTask(private val newValue: T) : Runnable {
            override fun run() {
                value = newValue
            }
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            super.observe(owner, observer)
            try {
                // super.observe has already registered the wrapper that hook adjusts. If
                // reflection fails, the exception is printed and the observer receives the held
                // value as usual.
                hook(observer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun observeForever(observer: Observer<in T>) {
            val mObserver: Observer<in T>
            // The same observer always maps to the same ObserverWrapper, so repeated calls add no
            // duplicate and removeObserver can find the wrapper.
            if (!observerMap.containsKey(observer)) {
                mObserver = ObserverWrapper<T>(observer)
                observerMap[observer] = mObserver
            } else {
                mObserver = observerMap[observer]!!
            }
            super.observeForever(mObserver)
        }

        override fun removeObserver(observer: Observer<in T>) {
            // Observers added through observeForever are registered as their wrapper, so the
            // wrapper is what must be removed; others are removed as given.
            val observer: Observer<in T> = if (observerMap.containsKey(observer)) {
                observerMap.remove(observer)!!
            } else {
                observer
            }
            super.removeObserver(observer)
        }

        @Throws(Exception::class)
        private fun hook(observer: Observer<in T>) {
            //get wrapper's version
            val classLiveData = LiveData::class.java
            // mObservers is LiveData's private map from observer to wrapper; the code expects its
            // get to return a Map.Entry whose value is the wrapper.
            val fieldObservers : Field? = classLiveData.getDeclaredField("mObservers")
            fieldObservers?.isAccessible = true
            val objectObservers = fieldObservers?.get(this)
            val classObservers: Class<*> = objectObservers!!.javaClass
            val methodGet : Method? = classObservers.getDeclaredMethod("get", Any::class.java)
            methodGet?.isAccessible = true
            val objectWrapperEntry = methodGet?.invoke(objectObservers, observer)
            var objectWrapper: Any? = null
            if (objectWrapperEntry is Map.Entry<*, *>) {
                objectWrapper = objectWrapperEntry.value
            }
            if (objectWrapper == null) {
                throw NullPointerException("Wrapper can not be bull!")
            }
            // mLastVersion is declared on the wrapper's superclass, not on the wrapper's own
            // class.
            val classObserverWrapper: Class<*> = objectWrapper.javaClass.superclass
            val fieldLastVersion : Field? = classObserverWrapper.getDeclaredField("mLastVersion")
            fieldLastVersion?.isAccessible = true
            //get livedata's version
            val fieldVersion : Field? = classLiveData.getDeclaredField("mVersion")
            fieldVersion?.isAccessible = true
            // Once mLastVersion equals mVersion, dispatch skips this observer until the next
            // setValue raises mVersion.
            val objectVersion = fieldVersion?.get(this)
            //set wrapper's version
            fieldLastVersion?.set(objectWrapper, objectVersion)
        }
    }

    class ObserverWrapper<T>(private val observer: Observer<in T>?) : Observer<T> {
        override fun onChanged(t: T) {
            if (observer != null) {
                // Skips the delivery made from inside observeForever, which hands a new observer
                // the value already held. Later changes come from setValue and pass through.
                if (isCallOnObserve()) {
                    return
                }
                observer.onChanged(t)
            }
        }

        private fun isCallOnObserve(): Boolean {
            // Captures and scans the whole current stack on every change, so each delivery costs a
            // stack capture.
            val stackTrace = Thread.currentThread().stackTrace
            if (stackTrace != null && stackTrace.isNotEmpty()) {
                for (element in stackTrace) {
                    if ((("androidx.lifecycle.LiveData" == element.className || "android.arch.lifecycle.LiveData" == element.className)
                                && "observeForever" == element.methodName)
                    ) {
                        return true
                    }
                }
            }
            return false
        }
    }

    companion object {
        /**
         * getSInstance and the renamed sInstanceValue getter return the same holder instance to
         * Java callers.
         */
        fun getSInstance() = sInstance
        @get:JvmName("sInstanceValue")
        val sInstance = SingletonHolder.holder
    }
}
