/*
 * Tracks the live activities of the process: FobApp's lifecycle callbacks append each created
 * activity to a list of weak references, drop it on destroy, count started-but-not-stopped
 * activities and remember the resumed one. Query methods match by exact class and skip entries
 * whose activity was collected or is finishing, while the finish helpers walk the same list. Weak
 * references keep the stack from holding destroyed activities in memory. Callers share one
 * instance through getInstance.
 */
package com.tordevio.core.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {
    /**
     * Oldest first: add appends at the end, so the last element is the most recently created
     * activity.
     */
    public List<WeakReference<Activity>> mActivity;

    /**
     * Set on resume and cleared on pause of that same activity, so it is null while no activity is
     * resumed.
     */
    public WeakReference<Activity> mTopActivity;


    /**
     * Started minus stopped activities, never below zero; a nonzero value means some activity is
     * visible.
     */
    public int mStartActivityNum =  0;


    public ActivityStack() {
        mActivity = new ArrayList<WeakReference<Activity>>();
        mStartActivityNum =0;
    }

    public static ActivityStack getInstance() {
        return ActivityStackSingle.INSTANCE;
    }

    /**
     * Unlike the Activity overload, this does not call isDestroyed, so a destroyed activity that
     * is not finishing still counts as valid here.
     */
    public final boolean isActivityValid(WeakReference<Activity> a) {
        return a != null && a.get() != null && !a.get().isFinishing();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isActivityValid(Activity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

    public void onStart(){
        mStartActivityNum++;
    }

    public void onStop(){
        if(mStartActivityNum>0) {
            mStartActivityNum--;
        }
    }

    public void onResume(Activity activity) {
        mTopActivity = new WeakReference<Activity>(activity);
    }

    public void onPause(Activity activity) {
        // Clears only when the paused activity is the recorded one, so a late pause from an older
        // activity does not wipe a newer resumed one.
        if (mTopActivity != null && mTopActivity.get() == activity) {
            mTopActivity.clear();
            mTopActivity = null;
        }
    }

    /**
     * Class equality is exact, so an instance of a subclass does not match its parent class;
     * returns -1 when no valid entry matches.
     */
    public int getIndexOfActivityInStack(Class actClass){
        for (int i=0;i<mActivity.size();i++) {
            WeakReference<Activity> activity = mActivity.get(i);
            if(isActivityValid(activity)){
                if(activity.get().getClass().equals(actClass)){
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean isActivityTop(Class cls){
        // getTopContext can fall back to the Application, whose class name normally differs from
        // any activity class, giving false.
        Context activity = getTopContext();
        if(activity==null)return false;
        String className = activity.getClass().getName();
        LogUtils.i(this, "currentActivity name = " + className + ", cls.getName = "
                + cls.getName());
        return className.equals(cls.getName());
    }

    public int countOfActivity(Class actClass){
        int count = 0;
        for (WeakReference<Activity> activity : mActivity) {
            if(isActivityValid(activity)){
                if(activity.get().getClass().equals(actClass)){
                    count++;
                }
            }
        }
        return count;
    }
    public boolean isActivityExist(Class actClass){
        for (WeakReference<Activity> activity : mActivity) {
            if(isActivityValid(activity)){
                if(activity.get().getClass().equals(actClass)){
                    return true;
                }
            }
        }
        return false;
    }
    public Context getActivity(Class actClass){
        for (WeakReference<Activity> activity : mActivity) {
            if(isActivityValid(activity)){
                if(activity.get().getClass().equals(actClass)){
                    return activity.get();
                }
            }
        }
        return null;
    }

    public Context getTopContext(){
        if(this.isActivityValid(mTopActivity)){
            return mTopActivity.get();
        }else{
            Context act = null;
            if(mActivity.size()>0){
                // This fallback skips the validity check: the newest activity is returned even if
                // it is finishing, and a cleared reference falls through to the Application
                // context.
                act = mActivity.get(mActivity.size() - 1).get();
            }
            if(act==null){
                act = FobApp.getContext();
            }
            return act;
        }
    }

    @Nullable
    public Activity getTopActivity(){
        Activity act = null;
        if(mTopActivity!=null)
        {
            act = mTopActivity.get();
        }
        return act;
    }
    public Activity getActivityUnderTop(){

        if(getActivityNum()<2)
        {
            return null;
        }
        // Index size-2 is the activity created just before the newest one; its reference may
        // already be cleared, so the result can still be null.
        return mActivity.get(mActivity.size() - 2).get();
    }
    //获取activity的数量
    public int getActivityNum(){
        return mActivity.size();
    }

    public void add(Activity activity) {
        if (activity == null) {
            return;
        }
        // Breaking right after the removal keeps the for-each from advancing its iterator over the
        // modified list; the activity is then re-appended, so a duplicate add moves it to the end.
        for (WeakReference<Activity> a : mActivity) {
            Activity ac = a.get();
            if (ac != null && ac == activity) {
                //如果集合中已经存在 重复注册的情况
                mActivity.remove(a);
                break;
            }
        }
        mActivity.add(new WeakReference<Activity>(activity));
    }

    public void remove(Activity activity) {
        if (activity == null) {
            return;
        }
        Iterator<WeakReference<Activity>> it = mActivity.iterator();
        while (it.hasNext()) {
            Activity ac = it.next().get();
            // Besides the given activity, every entry whose referent was collected is pruned on
            // each call.
            if (ac == null || ac == activity) {
                it.remove();
            }
        }
    }

    public void clearTop(Matcher matcher, Activity clearTo) {
        if (matcher == null) {
            return;
        }
        boolean skip = false;
        // Walks oldest to newest: once clearTo is seen, it and every later activity the matcher
        // accepts are finished. With [A,B,C,D], clearTo B and a matcher accepting all, B, C and D
        // finish and A stays; if clearTo is absent nothing finishes. Entries stay in the list
        // until their destroy callback calls remove.
        for (int i = 0; i < mActivity.size(); i++) {
            WeakReference<Activity> activityWeakReference = mActivity.get(i);
            Activity activity = activityWeakReference.get();
            if (activity == null) {
                continue;
            }
            if (activity == clearTo) {
                //如果找到该界面，则标记为找到，以后任何界面都排查
                skip = true;
            }
            if (skip && matcher.isMatch(activity)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (WeakReference<Activity> wa : mActivity) {
            if(isActivityValid(wa)){
                wa.get().finish();
            }
        }
        // The list is emptied at once, whereas the matcher overload leaves entries for the destroy
        // callbacks to remove.
        mActivity.clear();
    }

    public void finishAllActivity(Matcher matcher) {
        LogUtils.i(this, "finishAllActivity");
        for (WeakReference<Activity> wa : mActivity) {
            if(isActivityValid(wa)){
                if(matcher.isMatch(wa.get())){
                    wa.get().finish();
                }
            }
        }
    }

    public List<WeakReference<Activity>> getActivities(){
        // Returns the live list itself, so a caller that changes it changes the stack.
        return mActivity;
    }
    /**
     * 获取当前处于前台的界面数量
     */
    public int getStartActivityNum() {
        return mStartActivityNum;
    }

    public abstract static class Matcher {
        public abstract boolean isMatch(Activity activity);
    }
    /**
     * Holder class: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    public static class ActivityStackSingle {
        public static final ActivityStack INSTANCE = new ActivityStack();
    }
}
