/*
 * Fixes the onCreate order for subclasses: hide the title bar, then run the four abstract hooks in
 * sequence.
 */
package i88.utility.baseclass;

import android.os.Bundle;
import android.view.Window;

public abstract class ActivityFrame extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The platform requires this before setContentView, so it must stay ahead of initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initVariable();
		initView();
		initListeners();
		bindData();
	}

	protected abstract void initVariable();

	protected abstract void initView();

	protected abstract void initListeners();

	protected abstract void bindData();
}
