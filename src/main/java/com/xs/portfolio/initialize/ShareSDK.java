/*
 * Delegates to the framework's initSDK, named in full since this class shares its name.
 */
package com.xs.portfolio.initialize;

import android.content.Context;

public class ShareSDK {
	
	
	public static void init(Context ctx){
		cn.sharesdk.framework.ShareSDK.initSDK(ctx);
		
	}
	
	
}
