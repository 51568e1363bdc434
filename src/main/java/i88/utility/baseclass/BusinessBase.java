/*
 * Keeps the context given at construction; getActivty casts it and throws ClassCastException
 * unless that context is an Activity.
 */
package i88.utility.baseclass;

import android.app.Activity;
import android.content.Context;

public class BusinessBase {
	
	protected Context mContext;
	
	public BusinessBase(Context pContext) {
		mContext = pContext;
	}

	public Context getContext(){
		return mContext;
	}
	
	public Activity getActivty(){
		return (Activity) mContext;
	}
	
}
