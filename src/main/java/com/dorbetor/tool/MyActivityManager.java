/*
 * Tracks open activities in a static stack so the most recent one can be found or all of them
 * finished. addActivity creates the stack on first use, and the other methods use it directly.
 */
package com.dorbetor.tool;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */

public class MyActivityManager {
	// 单例模式
	private static MyActivityManager sInstance = new MyActivityManager();
	// 声明一个堆栈
	private static Stack<Activity> activityStack = null;

	public static MyActivityManager getInstance() {
		return sInstance;
	}

	// 将构造函数私有化
	private MyActivityManager() {

	}

	/**
	 * 移除指定的Activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			// Removes without finishing the activity.
			activityStack.remove(activity);
		}
	}

	/**
	 * 获取栈顶Activity（堆栈中最后一个压入的）
	 */
	public Activity getTopActivity() {
		Activity activity = null;
		if (activityStack.empty()) {
			return null;
		} else {
			activity = activityStack.lastElement();
		}

		return activity;
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAll() {
		// Each pass finishes and removes the top activity, so the loop ends with an empty stack.
		// With A, B, C added, C finishes first, then B, then A.
		while (!activityStack.empty()) {
			Activity activityTemp = getTopActivity();
			finishActivity(activityTemp);
		}
	}

	/**
	 * 将一个新的activity引入堆栈，并且初始化堆栈
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {

		if (activityStack == null) {
			activityStack = new Stack<Activity>();

		}

		activityStack.add(activity);

	}

}
