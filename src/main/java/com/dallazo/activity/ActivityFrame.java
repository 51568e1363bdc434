/*
 * Adapts the library activity base for this app's pages by giving its four setup hooks no-op
 * bodies, so all page behaviour comes from subclasses.
 */
package com.dallazo.activity;

/**
 * 页面基类：沿用 i88 ActivityFrame 的流程（无标题栏，依次 initVariable、initView、initListeners、bindData），
 * 这四个方法在这里是空实现，子类只重写需要的，并可调用 super。
 */
public abstract class ActivityFrame extends i88.utility.baseclass.ActivityFrame {

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void bindData() {
	}
}
