package com.jalrator.lib.core.widget;

/**
 * 轮播中点击事件监听
 *
 */
public interface InfiniteLoopViewPagerClickListener {
	/**
	 * 点击了轮播中的哪一项
	 * @param itemIndex 点击的轮播项位置
	 */
	public void doClickViewPager(int itemIndex);
}
