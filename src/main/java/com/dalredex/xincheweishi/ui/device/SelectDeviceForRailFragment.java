/*
 * Runs a device picker. It lists the groups in CoreApplication.groupDeviceList as collapsible
 * rows, and an open group is followed by its devices for the current tab (all, online or offline).
 * The user ticks devices through the select2rail flag, which is held on the shared BindInfomation
 * objects, so every count and redraw reads that shared list. notifyItem recounts selectSize and
 * repaints, and setButtonColor then tints the save button from that count. save joins the ticked
 * device ids into the "id" extra, clears every flag and finishes the activity with RESULT_OK.
 */
package com.dalredex.xincheweishi.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.BindInfomation;
import com.dalredex.xincheweishi.bean.entity.GroupAndDeviceData;
import com.dalredex.xincheweishi.bean.request.base.MyRequestList;
import com.dalredex.xincheweishi.ui.core.CoreApplication;
import com.dalredex.xincheweishi.ui.core.SwipeRecycleViewFragment;
import com.dalredex.xincheweishi.ui.device.group.SettingDeviceGroup;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.jalrator.lib.core.adapter.MySgrAdapter;

import java.util.ArrayList;
import java.util.List;

import lib.com.astuetz.MyPagerSlidingTabStrip;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class SelectDeviceForRailFragment extends SwipeRecycleViewFragment implements MyPagerSlidingTabStrip.TabClickCallBack {


    /**
     * Views marked click = true (back, head_r, select_all, save) send their taps to widgetClick,
     * which acts on back, select_all and save.
     */
    @BindView(id = R.id.statistic_slitab)
    MyPagerSlidingTabStrip slingTab;
    @BindView(id = R.id.title)
    TextView title;
    @BindView(id = R.id.head_r, click = true)
    ImageView headRight;
    @BindView(id = R.id.back, click = true)
    ImageView back;
    private Resources mResources;
    /**
     * Key passed to getChildList and getChildSize. tabClickCallBack sets it to "all", "on" or
     * "off" for tab positions 0, 1 and 2.
     */
    private String tabType = "all";
    /**
     * State of the select-all toggle: true after a press that ticked every device. A press while
     * true clears every tick, and a tab change resets it to false.
     */
    private boolean isAll;
    /**
     * First group of the shared list, set in initWidget only when the list is non-null. onPause
     * uses it to rebuild the rows with that group open.
     */
    private GroupAndDeviceData defaultGroup;
    /**
     * Number of ticked devices. notifyItem recounts it from the flags, and a device row tap moves
     * it up or down by one without a recount.
     */
    private int selectSize;


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_divice, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Passes visibility changes to onResume and onPause only once the view exists
     * (isOnCreatedView). Hiding the fragment therefore runs the row reset in onPause.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isOnCreatedView) {
            if (isVisibleToUser) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Clears every expand flag in the shared group list, marks only the default group and lays the
     * rows out again to match, as initWidget does: the first group open, its children under the
     * current tab at index 1.
     */
    @Override
    public void onPause() {
        super.onPause();
        for (GroupAndDeviceData data : CoreApplication.groupDeviceList) {
            data.setExpand(false);
        }
        if (defaultGroup != null) {
            defaultGroup.setExpand(true);
            mAdapter.changeList(CoreApplication.groupDeviceList);
            // Index 1 is the slot right after row 0, which is defaultGroup because it is element 0
            // of the list just given to changeList.
            mAdapter.getList().addAll(1, defaultGroup.getChildList(tabType));
            notifyItem();
        }
    }


    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        back.setVisibility(View.VISIBLE);
        title.setText("设备");
        mResources = activity.getApplication().getResources();
        slingTab.setShowDivider(true);
        slingTab.setDividerColorResource(R.color.main_color_half);
        slingTab.setSelectTabDrawable(mResources.getDrawable(R.drawable.tab_select));
        slingTab.setSelectTabLeftDrawable(mResources.getDrawable(R.drawable.tab_left));
        slingTab.setSelectTabRightDrawable(mResources.getDrawable(R.drawable.tab_right));
        slingTab.setTabClickCallBack(this);
        // Draws pager_bg coloured dividers between rows; the 10 dp value is converted to pixels
        // for the current screen density first.
        mSwipeMenuRecyclerView.addItemDecoration(new DefaultItemDecoration(mResources.getColor(R.color.pager_bg), 2, DensityUtils.dip2px(activity, 10.0F), RecyclerView.INVALID_TYPE));
        mSwipeMenuRecyclerView.setAdapter(mAdapter);
        mNoData.setVisibility(View.GONE);
        if (CoreApplication.groupDeviceList != null) {
            // the first group starts expanded
            defaultGroup = CoreApplication.groupDeviceList.get(0);
            mAdapter.changeList(CoreApplication.groupDeviceList);
            // tabType is still "all" at this point, so inserting getChildAllList matches what the
            // first tab shows.
            mAdapter.getList().addAll(1, defaultGroup.getChildAllList());

        }
        // Tab titles carry the counts from CoreApplication.ALL, ONLINE and OFFLINE. Their order
        // must match the positions tabClickCallBack maps: 0 all, 1 on, 2 off.
        String[] strings = new String[3];
        strings[0] = "全部(" + CoreApplication.ALL + ")";
        strings[1] = "在线(" + CoreApplication.ONLINE + ")";
        strings[2] = "离线(" + CoreApplication.OFFLINE + ")";
        slingTab.drawTab(3, strings);
        notifyItem();

    }

    // selectSize is recounted over every device of the shared list, shown or not
    private void notifyItem() {
        // Reset before counting so the result depends only on the current flags and not on earlier
        // increments from row taps.
        selectSize = 0;
        if (CoreApplication.groupDeviceList != null) {
            for (GroupAndDeviceData g : CoreApplication.groupDeviceList) {
                for (BindInfomation b : g.getChildList("all")) {
                    if (b.isSelect2rail()) selectSize++;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        setButtonColor();

    }

    /**
     * Reads selectSize after 500 ms; zero greys the save button, any other count shows the main
     * colour.
     */
    private void setButtonColor() {

        // The runnable reads the selectSize field when it runs, not a value captured at post time.
        // Several posts within 500 ms all paint the latest count.
        save.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectSize == 0)
                    save.setTextColor(getResources().getColor(R.color.text_four));
                else
                    save.setTextColor(getResources().getColor(R.color.main_color));

            }
        }, 500);
    }

    @Override
    public void tabClickCallBack(int position) {
        // Any position other than 0, 1 or 2 keeps the previous tabType, but the collapse and
        // clearing below still run.
        switch (position) {
            case 0:
                tabType = "all";

                break;
            case 1:
                tabType = "on";

                break;
            case 2:
                tabType = "off";

                break;
        }
        // Closes every group that has devices and clears every tick. changeList then sets the rows
        // to the group list alone, so switching to the online tab, for example, leaves only closed
        // group rows.
        List<GroupAndDeviceData> list = CoreApplication.groupDeviceList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GroupAndDeviceData g = list.get(i);
                List<BindInfomation> allChildren = g.getChildList("all");
                // A group with no devices keeps its expand flag as it is.
                if (allChildren.size() > 0) {
                    if (g.isExpand()) {
                        g.setExpand(false);
                    }
                }

                for (BindInfomation b : g.getChildList("all")) {
                    b.setSelect2rail(false);
                }


            }
            isAll = false;
            // Puts the toggle label back to its select-all text so it matches the cleared ticks
            // and isAll being false.
            selectAll.setText("全选");
            mAdapter.changeList(CoreApplication.groupDeviceList);
            notifyItem();

        }
    }

    @BindView(id = R.id.select_all, click = true)
    TextView selectAll;
    @BindView(id = R.id.save, click = true)
    TextView save;

    /**
     * Toggles on isAll. Both branches first expand every collapsed group that has devices,
     * inserting its child list under the current tab after the group row, then set or clear the
     * selection on every device whatever the current tab.
     */
    private void selectAll() {

        List<GroupAndDeviceData> list = CoreApplication.groupDeviceList;
        if (list != null) {
            // isAll true means the previous press ticked everything, so this press clears every
            // tick instead.
            if (isAll) {
                for (int i = 0; i < list.size(); i++) {
                    GroupAndDeviceData g = list.get(i);
                    List rows = mAdapter.getList();
                    List<BindInfomation> allChildren = g.getChildList("all");
                    if (allChildren.size() > 0) {
                        if (!g.isExpand()) {
                            g.setExpand(true);
                            // The group's index is looked up again on each pass because earlier
                            // inserts in this loop shift the rows. For example, if group A sits at
                            // row 0 with 3 devices, they go to rows 1 to 3, group B is then found
                            // at row 4, and B's devices start at row 5.
                            rows.addAll(rows.indexOf(g) + 1, g.getChildList(tabType));
                        }
                    }

                    for (BindInfomation b : g.getChildList("all")) {
                        b.setSelect2rail(false);
                    }


                }
                isAll = false;
                selectAll.setText("全选");


            } else {

                for (int i = 0; i < list.size(); i++) {
                    GroupAndDeviceData g = list.get(i);
                    List rows = mAdapter.getList();
                    List<BindInfomation> allChildren = g.getChildList("all");
                    if (allChildren.size() > 0) {
                        if (!g.isExpand()) {
                            g.setExpand(true);
                            // Children are inserted for the current tab, but the ticks below are
                            // set on the "all" list. On the online tab, offline devices are ticked
                            // without being shown.
                            rows.addAll(rows.indexOf(g) + 1, g.getChildList(tabType));
                        }
                    }
                    for (BindInfomation b : g.getChildList("all")) {
                        b.setSelect2rail(true);
                    }
                }
                isAll = true;
                // The label switches to the cancel text so the next press takes the isAll branch.
                selectAll.setText("取消全选");
            }
            notifyItem();

        }


    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Dispatches on the id of the view tapped. head_r is bound with click = true but has no
        // case here.
        switch (v.getId()) {
            case R.id.back:
                activity.finish();
                break;
            case R.id.select_all:
                selectAll();
                break;
            case R.id.save:
                save();
                break;
        }
    }

    /**
     * Walks groups in list order and their devices in "all" order. For example, ticked ids a and b
     * give "a,b," with a trailing comma, and no ticks give an empty string. Every flag is cleared,
     * ticked or not, so the shared list holds no ticks afterwards.
     */
    private void save() {
        StringBuffer buffer = new StringBuffer();
        List<GroupAndDeviceData> list = CoreApplication.groupDeviceList;
        for (GroupAndDeviceData g : list) {
            for (BindInfomation b : g.getChildList("all")) {
                if (b.isSelect2rail()) {
                    buffer.append(b.getDeviceId()+",");

                }
                b.setSelect2rail(false);
            }


        }


        Intent intent = new Intent();
        intent.putExtra("id", buffer.toString());
        // The result is RESULT_OK even when the id string is empty.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * No paging here: load-more finishes at once with the list marked as complete.
     */
    @Override
    public void onLoadMore() {
        mSwipeMenuRecyclerView.loadMoreFinish(true, true);
    }

    @Override
    public void onRefresh() {
        // Refresh fetches nothing and just stops the spinner, because the rows come only from the
        // shared group list.
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    protected Class getResponseClazz() {
        // No response type or request object is given to the base class; this screen loads nothing
        // over the network itself.
        return null;
    }

    @Override
    protected MyRequestList getMyRequestList() {
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(activity);
    }

    @Override
    protected MySgrAdapter getAdapter() {
        return new DiviceAdapter();
    }

    /**
     * Mixes two row kinds in one list: BindInfomation entries are device rows (view type 0), and
     * any other entry is a group row (view type 1).
     */
    private class DiviceAdapter extends MySgrAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder mHolder = null;
            // Both holders get their @BindView fields filled by AnnotateUtil right after
            // inflation; they must be bound before onBindViewHolder uses them.
            if (viewType == 0) {
                View inflate = mInflater.inflate(R.layout.item_fragment_divice_select, parent, false);
                mHolder = new DiviceHolder(inflate);
                AnnotateUtil.initBindView(mHolder, inflate);
            } else {
                View inflate = mInflater.inflate(R.layout.item_fragment_divice_group, parent, false);
                mHolder = new DiviceGroupHolder(inflate);
                AnnotateUtil.initBindView(mHolder, inflate);

            }
            return mHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Object en = getEntity(position);
            if (getItemViewType(position) == 1) {
                final GroupAndDeviceData myGroup = (GroupAndDeviceData) en;
                final DiviceGroupHolder viewHolder = (DiviceGroupHolder) holder;
                initGroupView(viewHolder, myGroup);
                setGroupLinstener(viewHolder, myGroup, position);
            } else {
                final BindInfomation entity = (BindInfomation) en;
                final DiviceHolder viewHolder = (DiviceHolder) holder;
                initView(position, entity, viewHolder);
                setLinstener(viewHolder, entity);
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object entity = getEntity(position);
            if (entity instanceof BindInfomation)
                return 0;
            return 1;
        }

        private void initGroupView(final DiviceGroupHolder viewHolder, final GroupAndDeviceData entity) {
            viewHolder.groupName.setText(entity.getGroupName());
            // The count shown follows the current tab key, so a group's number can change when the
            // tab changes without the group changing.
            int childSize = entity.getChildSize(tabType);
            viewHolder.deviceNumber.setText("(" + childSize + ")");

            if (entity.isExpand())
                viewHolder.groupExpandState.setImageResource(R.mipmap.group_open);
            else
                viewHolder.groupExpandState.setImageResource(R.mipmap.group_close);

        }

        private void setGroupLinstener(final DiviceGroupHolder viewHolder, final GroupAndDeviceData entity, final int position) {
            viewHolder.itemGroup.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the group settings screen with an empty bundle and
                    // request code 7777.
                    activity.showActivityForResult(SettingDeviceGroup.class, new Bundle(), 7777);
                    return true;
                }
            });
            viewHolder.itemGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap inserts the tab's children right after this row, or removes every
                    // equal element of that list from the rows. A group whose filtered list is
                    // empty or null ignores taps. position is captured at bind time, but
                    // notifyItem calls notifyDataSetChanged, which rebinds every row and refreshes
                    // the captured positions after each change.
                    ArrayList<BindInfomation> childList = entity.getChildList(tabType);
                    if (childList != null && childList.size() > 0) {
                        if (!entity.isExpand()) {
                            getList().addAll(position + 1, childList);
                            entity.setExpand(true);
                            notifyItem();

                        } else {
                            getList().removeAll(childList);
                            entity.setExpand(false);
                            notifyItem();
                        }
                    }
                }
            });
        }

        private void initView(final int position, final BindInfomation entity, final DiviceHolder viewHolder) {
            viewHolder.divice_name.setText(entity.getDeviceName());

            // notifyItem counts the selection; a bind only draws it.
            if (entity.isSelect2rail()) {
                Log.e("selectSize", selectSize + "");
                viewHolder.select.setImageResource(R.mipmap.circle_solid);
            } else
                viewHolder.select.setImageResource(R.mipmap.circle_empty);

            viewHolder.deviceId.setText(entity.getDeviceId());
            int status = entity.getStatus();
            // Status 1 shows online in the main colour; any other value shows offline in grey.
            if (1 == status) {
                viewHolder.state.setText("在线");
                viewHolder.state.setTextColor(mResources.getColor(R.color.main_color));
            } else {
                viewHolder.state.setText("离线");
                viewHolder.state.setTextColor(mResources.getColor(R.color.text_four));
            }
            int deviceType = entity.getDeviceType();
            // Device type 1 gets the car icon; any other value gets the electric bicycle icon.
            if (deviceType == 1)
                viewHolder.typeDevice.setImageResource(R.mipmap.car_device);
            else
                viewHolder.typeDevice.setImageResource(R.mipmap.ele_bicycle);
        }

        private void setLinstener(final DiviceHolder viewHolder, final BindInfomation entity) {
            viewHolder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read before it is flipped at the end, so the icon and the count
                    // follow the old state. The count never goes below 0. Only this row's icon
                    // changes, with no full redraw.
                    if (entity.isSelect2rail()) {
                        viewHolder.select.setImageResource(R.mipmap.circle_empty);
                        if (selectSize > 0) selectSize--;
                    } else {
                        viewHolder.select.setImageResource(R.mipmap.circle_solid);
                        selectSize++;
                    }
                    setButtonColor();
                    entity.setSelect2rail(!entity.isSelect2rail());

                }
            });
        }
    }

    /**
     * Device row views, filled by AnnotateUtil.initBindView in onCreateViewHolder.
     */
    private class DiviceHolder extends RecyclerView.ViewHolder {

        @BindView(id = R.id.select)
        ImageView select;
        @BindView(id = R.id.type_device)
        ImageView typeDevice;
        @BindView(id = R.id.divice_name)
        TextView divice_name;
        @BindView(id = R.id.device_id)
        TextView deviceId;
        @BindView(id = R.id.state_device)
        TextView state;

        public DiviceHolder(View inflate) {
            super(inflate);
        }
    }

    /**
     * Group row views. itemGroup takes both the expand tap and the long press.
     */
    private class DiviceGroupHolder extends RecyclerView.ViewHolder {

        @BindView(id = R.id.group_expand_state)
        ImageView groupExpandState;
        @BindView(id = R.id.group_name)
        TextView groupName;
        @BindView(id = R.id.item_group)
        RelativeLayout itemGroup;
        @BindView(id = R.id.device_number)
        TextView deviceNumber;

        public DiviceGroupHolder(View inflate) {
            super(inflate);

        }
    }

}
