package com.privador.library

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The stack of live activities, kept through ActivityLifecycleCallbacks: an activity is pushed when
 * created, moved to the top when resumed and removed when destroyed. register is called by
 * LibraryConfig.init and by every HActivity before its super.onCreate, so the first screen is seen.
 */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val activityStack = ArrayList<Activity>()
    private var registeredOn: Application? = null

    companion object {
        private val sInstance by lazy { ActivityManager() }

        /** Kotlin callers read `ActivityManager.instance`; the JVM getter is renamed so getInstance() can exist too. */
        @JvmStatic
        val instance: ActivityManager
            @JvmName("instanceValue") get() = sInstance

        @JvmStatic
        fun getInstance(): ActivityManager = sInstance
    }

    fun register(application: Application) {
        if (registeredOn === application) return
        registeredOn?.unregisterActivityLifecycleCallbacks(this)
        registeredOn = application
        application.registerActivityLifecycleCallbacks(this)
    }

    /** The last created or resumed activity that is not finishing, or null when there is none. */
    val topActivity: Activity?
        @JvmName("topActivityValue") get() = synchronized(activityStack) {
            activityStack.lastOrNull { !it.isFinishing } ?: activityStack.lastOrNull()
        }

    fun getTopActivity(): Activity? = topActivity

    fun isExistActivity(cls: Class<*>): Boolean = getActivityForClass(cls) != null

    fun getActivityForClass(cls: Class<*>): Activity? = synchronized(activityStack) {
        activityStack.lastOrNull { it.javaClass == cls && !it.isFinishing }
    }

    /** Finishes every instance of cls. */
    fun finishActivity(cls: Class<*>) {
        snapshot().filter { it.javaClass == cls }.forEach { it.finish() }
    }

    /** Finishes every activity above the newest instance of cls; cls itself stays. */
    fun finishExcludeTagetActivityUp(cls: Class<*>) {
        val list = snapshot()
        val index = list.indexOfLast { it.javaClass == cls }
        if (index < 0) return
        for (i in list.size - 1 downTo index + 1) list[i].finish()
    }

    /** Finishes every activity that is not an instance of cls. */
    fun finishAllExclude(cls: Class<*>) {
        snapshot().filter { it.javaClass != cls }.forEach { it.finish() }
    }

    fun finishAllActivity() {
        snapshot().forEach { it.finish() }
    }

    /** Finishes all but the bottom activity, the main screen the app returns to. */
    fun finishAllActivityExMain() {
        snapshot().drop(1).forEach { it.finish() }
    }

    private fun snapshot(): List<Activity> = synchronized(activityStack) { ArrayList(activityStack) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(activityStack) {
            activityStack.remove(activity)
            activityStack.add(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        synchronized(activityStack) {
            if (activityStack.remove(activity)) activityStack.add(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(activityStack) { activityStack.remove(activity) }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
