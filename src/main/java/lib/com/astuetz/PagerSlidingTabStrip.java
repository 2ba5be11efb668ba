package lib.com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Tab strip of a ViewPager. The pager's adapter gives each tab's view (CustomTabProvider), may
 * veto a tab click (TabClickProvider) and hears each page change (TabChangeProvider). The tab of
 * the current page is in the selected state. A red badge with a count can be shown on a tab.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface CustomTabProvider {
		View getPageCustomResView(int position);
	}

	public interface TabClickProvider {
		/** true lets the click switch to the page */
		boolean pagerClickCallBack(int position);
	}

	public interface TabChangeProvider {
		void pagerChangeCallBack(int position);
	}

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	/** tab position -> count, for the tabs that show a badge */
	private final SparseIntArray alarmCounts = new SparseIntArray();
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		badgePaint.setColor(Color.RED);
		badgeTextPaint.setColor(Color.WHITE);
		badgeTextPaint.setTextAlign(Paint.Align.CENTER);
		badgeTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	/** Builds one tab per page of the pager's adapter, which must be a CustomTabProvider. */
	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		final PagerAdapter adapter = pager.getAdapter();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (adapter instanceof TabChangeProvider) {
					((TabChangeProvider) adapter).pagerChangeCallBack(position);
				}
			}
		});
		tabsContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tab = ((CustomTabProvider) adapter).getPageCustomResView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!(adapter instanceof TabClickProvider)
							|| ((TabClickProvider) adapter).pagerClickCallBack(position)) {
						pager.setCurrentItem(position);
					}
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		selectTab(pager.getCurrentItem());
	}

	/** Shows (with count) or hides the badge of tab position. */
	public void setTabArlarmShow(int position, boolean show, int count) {
		if (show) {
			alarmCounts.put(position, count);
		} else {
			alarmCounts.delete(position);
		}
		invalidate();
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		for (int i = 0; i < alarmCounts.size(); i++) {
			View tab = tabsContainer.getChildAt(alarmCounts.keyAt(i));
			if (tab == null) {
				continue;
			}
			// top right of the tab's middle, over the icon
			float cx = tabsContainer.getLeft() + tab.getLeft() + tab.getWidth() / 2f + radius * 1.5f;
			float cy = tabsContainer.getTop() + tab.getTop() + radius + radius / 4;
			canvas.drawCircle(cx, cy, radius, badgePaint);
			canvas.drawText(String.valueOf(alarmCounts.valueAt(i)), cx,
					cy - (badgeTextPaint.ascent() + badgeTextPaint.descent()) / 2, badgeTextPaint);
		}
	}
}
