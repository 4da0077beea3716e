/*
 * Makes sure the app's product id is registered with CmccOmpSecurityInterface before any service
 * call. checkBeforeEnableCalling returns at once if ProductCheck succeeds. Otherwise it runs
 * InitOmpEnv, waits one second and checks again. initCmOmp always runs InitOmpEnv first and, when
 * the recheck fails, falls back to sub, which retries ProductSub and reports the outcome through
 * the static flag. Both block the calling thread: checkBeforeEnableCalling for at least a second
 * when setup is needed, and initCmOmp for up to about a minute.
 */
package com.cm.omp.fuction;

import android.content.Context;
import android.util.Log;

import com.cmcc.omp.security.CmccOmpSecurityInterface;

public class InitCmOmpInterface {

	/**
	 * Set only by sub and read by initCmOmp right after it; static, so every caller shares it.
	 */
	protected static boolean flag = false;
	protected static int num = 0;

	/**
	 * 检测本地是否有产品信息，如果有，返回true直接退出，如果没有，再去初始化
	 */
	public static boolean checkBeforeEnableCalling(Context pContext) {

		boolean pid = CmccOmpSecurityInterface.ProductCheck(Constants
				.GETAPPID(pContext));
		if (pid) {
			Log.d(Constants.TAG, "local have pid");
			return true;
		} else {
			Log.d(Constants.TAG, "local have no pid");
			int ineResult = CmccOmpSecurityInterface.InitOmpEnv(pContext,
					Constants.INITOMPENV_URL, Constants.GETAPPID(pContext));
			// Any result other than 0 counts as failure and returns false without checking again.
			if (ineResult == 0) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				boolean apid = CmccOmpSecurityInterface.ProductCheck(Constants
						.GETAPPID(pContext));
				if (apid) {
					Log.d(Constants.TAG, "pid seccess");
					return true;
				} else {
					Log.d(Constants.TAG, "pid failed");
					return false;
				}
			} else {
				Log.d(Constants.TAG, "init  \uff01=   0");
				return false;
			}
		}
	}
	
	/**
	 * 初始化
	 */
	public static boolean initCmOmp(Context pContext) {
		int ineResult = CmccOmpSecurityInterface.InitOmpEnv(pContext,
				Constants.INITOMPENV_URL, Constants.GETAPPID(pContext));
		if (ineResult == 0) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			boolean apid = CmccOmpSecurityInterface.ProductCheck(Constants
					.GETAPPID(pContext));
			if (apid) {
				return true;
			} else {
				sub(pContext);
				if (flag) {
					return true;
				} else {
					return false;
				}
			}
		} 
		else {
			return false;
		}
	}

	/**
	 * Resets flag and num, then calls ProductSub every two seconds, sleeping before each try; a
	 * result of 0 counts as success. There are at most 30 tries, about 60 seconds of sleep in all.
	 * For example, success on the third try leaves num at 3 after about 6 seconds.
	 */
	protected static void sub(Context pContext) {
		flag = false;
		num = 0;

		while (!flag) {
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			num++;
			Log.d(Constants.TAG, new StringBuilder("sub-").append(num)
					.toString());

			StringBuilder navi = new StringBuilder();
			// The third argument is the app id followed by "00"; an 18-character id gives 20
			// characters.
			navi.append(Constants.GETAPPID(pContext)).append("00");
			int result_sub = CmccOmpSecurityInterface.ProductSub(
					Constants.INITOMPENV_URL,
					Constants.GETAPPID(pContext), navi.toString());
			if (result_sub == 0) {
				flag = true;
				break;
			} else {
				if (num >= 30) {
					break;
				}
				continue;
			}
		}
	}
}
