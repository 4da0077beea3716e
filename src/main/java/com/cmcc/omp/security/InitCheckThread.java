/*
 * Runs CmccOmpInit.initialize off the caller's thread and stores its result in
 * CmccOmpInit.initSucceeded.
 */
package com.cmcc.omp.security;

final class InitCheckThread extends Thread {
	@Override
	public final void run() {
		if (CmccOmpInit.initialize(CmccOmpInit.appId,
				CmccOmpInit.context)) {// 同步初始化
			CmccOmpInit.initSucceeded = true;
		}else{
			CmccOmpInit.initSucceeded = false;
		}	
	}
}
