/*
 * Tracks live activities in one process-wide stack. Callers push an activity and remove it again,
 * and the manager can finish every activity of one class or all of them at once. The single
 * instance is created lazily under a lock.
 */
package com.pritatra.massagechaircomm.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/** The app's stack of live activities. */
public class ActivityManager {

    private static ActivityManager instance;
    private final Stack<Activity> mActivityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    /**
     * synchronized, so two threads calling this at the same time still share one instance.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        mActivityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        // Removes the first equal entry from any position, not only the top. An activity that is
        // not in the stack leaves it unchanged.
        mActivityStack.remove(activity);
    }

    /** Finishes and removes every activity of the given class. */
    public void popActivity(Class<?> cls) {
        // Loops over a copy, so removing from the stack inside the loop cannot throw
        // ConcurrentModificationException. The class must match exactly, so subclasses of cls
        // stay.
        for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
            if (activity.getClass() == cls) {
                activity.finish();
                mActivityStack.remove(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
            activity.finish();
        }
        // finish only asks each activity to close, so the stack is emptied here rather than
        // waiting for each one to remove itself.
        mActivityStack.clear();
    }

    /**
     * Returns the live stack, not a copy, so a caller's changes affect the manager.
     */
    public Stack<Activity> getActivityStack() {
        return mActivityStack;
    }
}
