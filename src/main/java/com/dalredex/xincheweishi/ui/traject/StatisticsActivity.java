/*
 * Shows driving statistics for one device over a day, week or month, chosen on a tab strip, and
 * lets the user step back and forth between periods. initWidget reads the device id and type from
 * the bundle and requests the current day. Tab clicks, previous and next each update currentTab,
 * currentIndex and mCurrentTimeMillis before calling getStatis. Each server answer arrives in
 * initView, which fills the totals, the period label and the row list through StatisAdapter.
 * currentIndex counts periods back from the present and is sent as the request's which value,
 * while mCurrentTimeMillis only drives the label.
 */
package com.dalredex.xincheweishi.ui.traject;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.Statis;
import com.dalredex.xincheweishi.bean.request.StatisRequest;
import com.dalredex.xincheweishi.bean.response.StatisResponse;
import com.dalredex.xincheweishi.ui.core.CoreActivity;
import com.jalrator.lib.core.adapter.MyDefaultAdapter;
import com.jalrator.lib.util.DateUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import lib.com.astuetz.MyPagerSlidingTabStrip;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;
import org.kymjs.kjframe.widget.MyListView;

public class StatisticsActivity extends CoreActivity implements MyPagerSlidingTabStrip.TabClickCallBack {

	@BindView(id = R.id.statistic_slitab)
	MyPagerSlidingTabStrip slingTab;

	@BindView(id = R.id.title)
	TextView title;

	@BindView(id = R.id.device_type)
	ImageView deviceType;

	@BindView(id = R.id.duration_time)
	TextView durationTime;

	@BindView(id = R.id.all_mileage)
	TextView allMileage;

	@BindView(id = R.id.avg_count)
	TextView avgCount;

	@BindView(id = R.id.select_time)
	TextView selectTime;

	@BindView(id = R.id.statistic_listview)
	MyListView mListview;

	// 头部操作
	@BindView(id = R.id.previous, click = true)
	ImageView previous;
	@BindView(id = R.id.next, click = true)
	ImageView next;

	@BindView(id = R.id.back, click = true)
	ImageView back;

	private StatisAdapter mAdapter;

	/**
	 * Tab titles for day, week and month; their positions match the cases in tabClickCallBack.
	 */
	private String[] tabs = new String[] { "天", "周", "月" };

	/**
	 * Number of periods back from now, where 0 is the current period; next is hidden whenever this
	 * is 0.
	 */
	private int currentIndex;
	private String currentTab;
	/**
	 * Any instant inside the shown period, used only to build the date label.
	 */
	private long mCurrentTimeMillis;

	private StatisRequest mStatisRequest;

	String mId;
	private int mType;
	private Resources mResources;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_statistic);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		mResources = getResources();
		slingTab.drawTab(3, tabs);
		slingTab.setShowDivider(true);
		slingTab.setDividerColorResource(R.color.main_color_half);
		slingTab.setSelectTabDrawable(mResources.getDrawable(R.drawable.tab_select));
		slingTab.setSelectTabLeftDrawable(mResources.getDrawable(R.drawable.tab_left));
		slingTab.setSelectTabRightDrawable(mResources.getDrawable(R.drawable.tab_right));
		slingTab.setTabClickCallBack(this);

		title.setText("数据统计");

		mType = myBundle.getInt("type");
		mId = myBundle.getString("id");


		// Type 1 picks the car icon, and any other value picks the motorbike icon.
		if (mType == 1) {
			deviceType.setImageResource(R.mipmap.statistic_car);
		} else {
			deviceType.setImageResource(R.mipmap.statistic_moto);
		}

		mCurrentTimeMillis = System.currentTimeMillis();
		currentIndex = 0;
		currentTab = "day";
		// Start on the current day.
		getStatis(currentTab, currentIndex);
	}

	/**
	 * Builds a fresh request with the device id, the unit ("day", "week" or "month") and which
	 * sent as a string, so 3 becomes "3". The response is handed to initView with the same unit
	 * and which.
	 */
	private void getStatis(final String unit, final int which) {
		mStatisRequest = new StatisRequest();
		mStatisRequest.setDeviceId(mId);
		mStatisRequest.setUnit(unit);
		mStatisRequest.setWhich(which + "");
		remote.queryForLoading(mStatisRequest, StatisResponse.class, new IApiHttpCallBack<StatisResponse>() {

			@Override
			public void callback(StatisResponse response) {
				initView(response, unit,which);
			}
		});
	}

	private void initView(StatisResponse reponse, String unit,int which) {

		Statis statis = reponse.getData();

		//时间
		if ("day".equals(unit)) {
			selectTime.setText(DateUtils.millisecondFormat(mCurrentTimeMillis, "yyyy-MM-dd"));
		} else if ("week".equals(unit)) {
			selectTime.setText(DateUtils.getCurrentWeekRange(mCurrentTimeMillis));
		} else {
			selectTime.setText(DateUtils.getCurrentMonthRange(mCurrentTimeMillis));
		}

		//当前时段没有下一页
		if(which==0){
			next.setVisibility(View.INVISIBLE);
		}

		durationTime.setText(DateUtils.getStatisticTime(statis.getDuration()));
		// Mileage is divided by 1000 and formatted with one decimal, so a quotient of 5 shows as
		// "5.0".
		double mileage = statis.getMileage() / 1000;
		DecimalFormat df=new DecimalFormat("#0.0");
		allMileage.setText(df.format(mileage));
		// This field shows the period's top speed.
		avgCount.setText(statis.getTopSpeed()+"");

		List<Statis> list = statis.getList();

		// Created on the first response and reused afterwards.
		if (mAdapter == null) {
			mAdapter = new StatisAdapter();
		}

		if (list != null && list.size() > 0) {
			mAdapter.setState(1);
			mAdapter.changeList(list);
			mListview.setAdapter(mAdapter);
		}else{
			mAdapter.clearList();//没有可显示的数据记录，要清除掉可能存在的数据
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void tabClickCallBack(int position) {
		// Switching tabs always returns to the period that contains now.
		currentIndex = 0;
		mCurrentTimeMillis = System.currentTimeMillis();
		switch (position) {
		case 0:
			currentTab = "day";
			getStatis(currentTab, 0);
			break;
		case 1:
			currentTab = "week";
			getStatis(currentTab, 0);
			break;
		case 2:
			currentTab = "month";
			getStatis(currentTab, 0);
			break;

		default:
			break;
		}

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.previous:
			if ("day".equals(currentTab)) {
				// Steps back 86,400,000 ms. The week case steps 604,800,000 ms, which is still
				// within int range before it is applied to the long.
				mCurrentTimeMillis -= 24 * 60 * 60 * 1000;
			} else if ("week".equals(currentTab)) {
				mCurrentTimeMillis -= 7 * 24 * 60 * 60 * 1000;
			} else {
				// A calendar month back, so the label names the month the server answers for.
				Calendar month = Calendar.getInstance();
				month.setTimeInMillis(mCurrentTimeMillis);
				// Calendar clamps the day, so 31 March moves to the last day of February.
				month.add(Calendar.MONTH, -1);
				mCurrentTimeMillis = month.getTimeInMillis();
			}
			// One more period into the past; the request uses this index, not the timestamp.
			currentIndex++;
			getStatis(currentTab, currentIndex);
			// Going back always leaves a later period, so next becomes usable.
			if(next.getVisibility() != View.VISIBLE){
				next.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.next:
			if ("day".equals(currentTab)) {
				mCurrentTimeMillis += 24 * 60 * 60 * 1000;
			} else if ("week".equals(currentTab)) {
				mCurrentTimeMillis += 7 * 24 * 60 * 60 * 1000;
			} else {
				Calendar month = Calendar.getInstance();
				month.setTimeInMillis(mCurrentTimeMillis);
				month.add(Calendar.MONTH, 1);
				mCurrentTimeMillis = month.getTimeInMillis();
			}
			currentIndex--;
			getStatis(currentTab, currentIndex);
			// Hidden again on reaching 0, so the user cannot step past the current period.
			if(currentIndex<=0){
				next.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			break;
		}

	};

	/**
	 * Views of one item_statistic row, matched by the ids in the annotations.
	 */
	private class StatisHolder {
		@BindView(id = R.id.time)
		TextView time;

		@BindView(id = R.id.mileage)
		TextView mileage;

		@BindView(id = R.id.duration_time)
		TextView duration_time;

		@BindView(id = R.id.avg_speed)
		TextView avg_speed;

	}

	private class StatisAdapter extends MyDefaultAdapter<Statis, StatisHolder> {

		@Override
		public void bindData(StatisHolder viewHolder, Statis entity, int position) {
			// Day rows show a time span such as "08:15-09:40", while week and month rows show only
			// the start date in yy-MM-dd form. currentTab is read at bind time.
			if ("day".equals(currentTab)) {
				viewHolder.time.setText(DateUtils.millisecondFormat(entity.getFrom(), "HH:mm") + "-"
						+ DateUtils.millisecondFormat(entity.getTo(), "HH:mm"));
			} else {
				viewHolder.time.setText(DateUtils.millisecondFormat(entity.getFrom(), "yy-MM-dd"));
			}
			viewHolder.duration_time.setText(DateUtils.getStatisticTime(entity.getDuration()));
			double mileage = entity.getMileage() / 1000;
			DecimalFormat df=new DecimalFormat("#0.0");
			viewHolder.mileage.setText(df.format(mileage));
			viewHolder.avg_speed.setText(entity.getTopSpeed()+"");
		}

		@Override
		public int getItemResourceID() {
			return R.layout.item_statistic;
		}

		@Override
		public StatisHolder getViewHolder() {
			return new StatisHolder();
		}

	}
}
