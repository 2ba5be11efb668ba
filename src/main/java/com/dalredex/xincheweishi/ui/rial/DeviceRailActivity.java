/*
 * Shows the fence list for one device, lets the user tick which fences apply to it, and saves that
 * choice to the server. The base SwipeRecycleViewActivity loads the list with a GetRailListRequest
 * parsed as ELeRailResponse, and the list is reloaded on every onResume. EleRailAdapter draws each
 * ELeRail and toggles its selection when tapped. The device id, location, type and status come
 * from the launching bundle and are passed on unchanged when the add button opens
 * AddRailOnMapActivity. Saving, or a successful add, sets isChange, which back() turns into
 * RESULT_OK for the caller.
 */
package com.dalredex.xincheweishi.ui.rial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.ELeRail;
import com.dalredex.xincheweishi.bean.entity.MyCircleRail;
import com.dalredex.xincheweishi.bean.request.GetRailListRequest;
import com.dalredex.xincheweishi.bean.request.SetScope2DeviceRequest;
import com.dalredex.xincheweishi.bean.request.base.MyRequestList;
import com.dalredex.xincheweishi.bean.response.ELeRailResponse;
import com.dalredex.xincheweishi.ui.core.SwipeRecycleViewActivity;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.jalrator.lib.core.adapter.MySgrAdapter;
import com.jalrator.lib.core.entity.response.GeneralResponse;

import java.util.List;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

/**
 * 设备绑定围栏的界面
 */
public class DeviceRailActivity extends SwipeRecycleViewActivity {
    @BindView(id = R.id.back, click = true)
    ImageView back;
    @BindView(id = R.id.select_dialog)
    LinearLayout selectDialog;
    @BindView(id = R.id.select_all, click = true)
    TextView selectAll;
    @BindView(id = R.id.save, click = true)
    TextView save;
    @BindView(id = R.id.head_r, click = true)
    ImageView headRight;
    @BindView(id = R.id.title)
    TextView title;

    /**
     * Read from the launching bundle in initWidget. Each ELeRail's selection is checked against
     * this id, and save sends it together with the chosen fences.
     */
    private String mDeviceId;
    private Parcelable mLoc;
    private String type;
    private int status;
    /**
     * Tracks what the select-all button will do next: true means the next tap clears every row.
     */
    private boolean isAll = false;
    /**
     * Set once fences have been saved or a new fence was added, so that back() reports RESULT_OK.
     */
    private boolean isChange;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_my_elerail);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        title.setText("围栏");
        headRight.setVisibility(View.VISIBLE);
        selectDialog.setVisibility(View.VISIBLE);
        headRight.setImageResource(R.mipmap.add_device);
        mSwipeMenuRecyclerView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.pager_bg), 2, DensityUtils.dip2px(activity, 10), RecyclerView.INVALID_TYPE));
        mSwipeMenuRecyclerView.setAdapter(mAdapter);


        // The bundle keys must match what the launching screen puts in: id, type, loc and status.
        mDeviceId = myBundle.getString("id");
        type = myBundle.getString("type");
        mLoc = myBundle.getParcelable("loc");
        status = myBundle.getInt("status");
        mSwipeMenuRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list after returning from any screen, not only after
        // onActivityResult.
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Nothing further is requested on scroll; load-more is reported finished at once.
        mSwipeMenuRecyclerView.loadMoreFinish(true, true);
    }

    @Override
    protected Class getResponseClazz() {
        return ELeRailResponse.class;
    }

    @Override
    protected MyRequestList getMyRequestList() {
        return new GetRailListRequest();
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected MySgrAdapter getAdapter() {
        return new EleRailAdapter();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.select_all:
                selectAll();
                break;
            case R.id.save:
                save();
                break;
            case R.id.head_r:
                // The same four values received in the bundle are forwarded so the map screen
                // works on this device. Its result is handled in onActivityResult when it comes
                // back with DEFAULT_REQ_CODE.
                Bundle mBundle = new Bundle();
                mBundle.putString("id", mDeviceId);
                mBundle.putParcelable("loc", mLoc);
                mBundle.putString("type", type);
                mBundle.putInt("status", status);
                activity.showActivityForResult(AddRailOnMapActivity.class, mBundle);

                break;
        }
    }

    /**
     * Count of selected rows as tallied during binding. onBindViewHolder adds one for each
     * selected row it binds, and a tap that clears a selection takes one away without going below
     * zero.
     */
    private int selectSize;

    private void notifyItem() {
        // The count is reset before a full redraw because every bound row is counted again during
        // the rebind.
        selectSize = 0;
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 设置所有的选中和不选中
     */
    private void selectAll() {
        // Rows are marked with setSelect(1) or setSelect(0), and the row icons catch up on the
        // redraw started by notifyItem.
        List<ELeRail> list = mAdapter.getList();
        if (isAll) {
            for (ELeRail e : list) {
                e.setSelect(0);
            }
            isAll = false;
            selectAll.setText("全选");
        } else {
            for (ELeRail e : list) {
                e.setSelect(1);
            }
            isAll = true;
            selectAll.setText("取消全选");
        }
        notifyItem();
    }

    /**
     * 保存已选中的数据到服务器
     */
    private void save() {
        List<ELeRail> list = mAdapter.getList();
        StringBuffer stringBuffer = new StringBuffer();
        // Only fences selected for this device are sent, each id followed by a comma. For example,
        // ids 3 and 7 give "3,7,", and with nothing selected the scope id is an empty string.
        for (ELeRail e : list) {
            if (e.isSelect(mDeviceId)) {
                stringBuffer.append(e.getScopeId() + ",");
            }
        }
        SetScope2DeviceRequest setScope2DeviceRequest = new SetScope2DeviceRequest();
        setScope2DeviceRequest.setDeviceId(mDeviceId);
        setScope2DeviceRequest.setScopeId(stringBuffer.toString());
        remote.query(setScope2DeviceRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                // On success the caller learns of the change through back(). On failure the
                // response status is shown as a toast and the screen stays open.
                if (GeneralResponse.isSuccess(response)) {
                    isChange = true;
                    back();
                } else {
                    activity.showToast(response.getStatus());
                }
            }
        });


    }

    /**
     * 返回界面，如果数据改变需要setResult
     */
    private void back() {
        // Without a save or an add, no result is set before finishing.
        if (isChange) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the back icon, so RESULT_OK is still set
        // when something changed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen triggers a reload and marks the screen as
        // changed.
        if (resultCode == Activity.RESULT_OK && requestCode == DEFAULT_REQ_CODE) {
            loadData();
            isChange = true;
        }
    }

    /**
     * Binds each ELeRail into item_activity_elerail. The selection icon and the selectSize tally
     * are updated as rows are bound.
     */
    private class EleRailAdapter extends MySgrAdapter<ELeRail, EleHolder> {

        @Override
        public EleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_activity_elerail, parent, false);
            EleHolder mHolder = new EleHolder(view);
            // Fills the holder's @BindView fields from the inflated row; without this call they
            // stay null.
            AnnotateUtil.initBindView(mHolder, view);
            return mHolder;
        }

        @Override
        public void onBindViewHolder(final EleHolder viewHolder, final int position) {
            final ELeRail entity = getEntity(position);
            viewHolder.railName.setText(entity.getScopeName());
            MyCircleRail scope = entity.getScope();
            String shape = scope.getShape();
            // Circle fences show a radius truncated to whole metres, so 150.7 becomes "半径: 150m".
            // Any other shape hides the radius and uses the polygon icon.
            if ("circle".equals(shape)) {
                viewHolder.railRadius.setVisibility(View.VISIBLE);
                int radius = (int) scope.getScope().getRadius();
                viewHolder.railRadius.setText("半径: " + radius + "m");
                viewHolder.railImage.setImageResource(R.mipmap.rail_circle);
            } else {
                viewHolder.railRadius.setVisibility(View.GONE);
                viewHolder.railImage.setImageResource(R.mipmap.rail_polygon);
            }

            viewHolder.railAddress.setText(scope.getLocation());

            // Any status other than "on", including null, is shown as closed.
            if ("on".equals(entity.getStatus())) {
                viewHolder.statusDescribe.setText("围栏状态: 开启");
            } else {
                viewHolder.statusDescribe.setText("围栏状态: 关闭");
            }

            if (entity.isSelect(mDeviceId)) {
                viewHolder.selectRail.setImageResource(R.mipmap.circle_solid);
                selectSize++;
            } else {
                viewHolder.selectRail.setImageResource(R.mipmap.circle_empty);
            }
            // The listener captures this row's entity and position. A tap inverts the selection
            // and redraws only this row, and that rebind counts the row again if it is now
            // selected.
            viewHolder.selectRail.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    boolean selected = entity.isSelect(mDeviceId);
                    entity.setSelect(selected ? 0 : 1);

                    // The guard keeps the tally from going below zero when it was reset or the row
                    // had not been counted.
                    if (selected && selectSize > 0) {
                        selectSize--;
                    }


                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Its view fields are filled by AnnotateUtil.initBindView in onCreateViewHolder, not by this
     * constructor.
     */
    private class EleHolder extends RecyclerView.ViewHolder {
        @BindView(id = R.id.rail_name)
        TextView railName;
        @BindView(id = R.id.select_rail)
        ImageView selectRail;
        @BindView(id = R.id.rail_radius)
        TextView railRadius;
        @BindView(id = R.id.rail_image)
        ImageView railImage;
        @BindView(id = R.id.rail_address)
        TextView railAddress;
        @BindView(id = R.id.status_describe)
        TextView statusDescribe;

        public EleHolder(View itemView) {
            super(itemView);
        }
    }
}
