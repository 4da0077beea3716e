/*
 * Initializes synchronously on this thread and records the result, then runs the product check
 * regardless of it. If the online check reports the app's product invalid, it lists products
 * without auth and subscribes to the first charge record whose apppid matches. It attempts at most
 * one subscription and stops silently when the list call fails.
 */
package com.cmcc.omp.security;

import java.util.ArrayList;
import java.util.Hashtable;

final class ProductSubscribeThread extends Thread {

	@Override
	public final void run() {
		if (CmccOmpInit.initialize(CmccOmpInit.appId,
				CmccOmpInit.context)) {// 同步初始化
			
			CmccOmpInit.initSucceeded = true;
		}else{
			CmccOmpInit.initSucceeded = false;
		}	
		
		if (!CmccOmpProductCheck.isProductValidOnline(CmccOmpInit.appId)) {
			Hashtable returnHashtable = null;
			returnHashtable = CmccOmpProductQuery.queryProductListWithoutAuth(CmccOmpInit.serverUrl,CmccOmpInit.appId);
			if (returnHashtable != null
					&& "0".equals(returnHashtable.get("errorCode"))) {
				int chargeRecord_size = ((ArrayList) returnHashtable
						.get("chargeRecord")).size();
				for(int iTmp=0;iTmp<chargeRecord_size;iTmp++){
					if(((ChargeRecord) ((ArrayList) returnHashtable
						.get("chargeRecord")).get(iTmp)).getApppid().substring(4,6).equals("02")){
						CmccOmpProductSub.subscribeProductDirect(CmccOmpInit.serverUrl, CmccOmpInit.appId, ((ChargeRecord) ((ArrayList) returnHashtable
								.get("chargeRecord")).get(iTmp)).getApppid());
						return;
					}
				}
			}
		}
	}
}
