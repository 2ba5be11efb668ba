/*
 * Lists one device's alarm messages in a paged swipe list, filtered by a three-tab strip, with a
 * delete mode. The base class builds each page request from getMyRequestList and parses it as
 * getResponseClazz into mData, which MdAdapter draws. A tab click maps its position to a request
 * type, leaves delete mode and reloads. In delete mode each row shows a selection circle that
 * toggles the message's delete flag. The delete button joins the flagged ids, asks for
 * confirmation in a popup, sends one delete request and reloads on success.
 */
package com.dalredex.xincheweishi.ui.message;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.Message;
import com.dalredex.xincheweishi.bean.request.DeleteAramRequest;
import com.dalredex.xincheweishi.bean.request.MessageRequest;
import com.dalredex.xincheweishi.bean.request.base.MyRequestList;
import com.dalredex.xincheweishi.bean.response.MessageResponse;
import com.dalredex.xincheweishi.ui.core.SwipeRecycleViewFragment;
import com.dalredex.xincheweishi.ui.home.UnBindPPWindow;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.jalrator.lib.core.adapter.MySgrAdapter;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.DateUtils;

import lib.com.astuetz.MyPagerSlidingTabStrip;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 消息详情
 */
public class MessageDetileFragment extends SwipeRecycleViewFragment implements MyPagerSlidingTabStrip.TabClickCallBack {

    @BindView(id = R.id.title)
    TextView mTextView;
    @BindView(click = true, id = R.id.back)
    ImageView back;
    @BindView(click = true, id = R.id.head_r)
    ImageView garbage;
    @BindView(click = true, id = R.id.queding)
    TextView cancleDelete;
    @BindView(id = R.id.delete_dialog)
    LinearLayout deleteDialog;
    @BindView(click = true, id = R.id.delete)
    TextView delete;
    @BindView(click = true, id = R.id.select_all)
    TextView selectAll;
    @BindView(id = R.id.statistic_slitab)
    MyPagerSlidingTabStrip slingTab;

    private Resources mResources;
    /**
     * Read from the arguments once and sent with every page request.
     */
    private String mDeviceId;
    /**
     * True while delete mode is open. The adapter then shows each row's left selection view, and
     * load-more is blocked.
     */
    private boolean showDelect;
    /**
     * Built on first use and reused for later deletes.
     */
    private UnBindPPWindow mUnBindPPWindow;
    // ids of the messages the confirm window will delete
    private String mDeleteIds;
    private LayoutInflater inflater;
    private MessageRequest mMessageRequest;
    /**
     * The labels are drawn by drawTab, whose count of 3 must match this array's length.
     */
    private String[] tabs ={"全部","断电","围栏"};
    /**
     * Tracks whether the select-all button last selected every row, so the next tap unselects
     * them.
     */
    private boolean isSelectAll = false;
    /**
     * Request type sent as the message filter. Tab positions map to it in tabClickCallBack.
     */
    private int mCurrentType=0;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_detile, container, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        Bundle arguments = getArguments();
        // The arguments are the bundle MessageActivity passed in, so deviceId may be null if the
        // caller left it out.
        mDeviceId = arguments.getString("deviceId");

        String deviceName = arguments.getString("deviceName");
        mTextView.setText(deviceName);

        mResources = activity.getResources();

        garbage.setImageResource(R.mipmap.garbage_white);
        garbage.setVisibility(View.VISIBLE);
        cancleDelete.setText("取消");

        slingTab.drawTab(3, tabs);
        slingTab.setShowDivider(true);
        slingTab.setDividerColorResource(R.color.main_color_half);
        slingTab.setSelectTabDrawable(mResources.getDrawable(R.drawable.tab_select));
        slingTab.setSelectTabLeftDrawable(mResources.getDrawable(R.drawable.tab_left));
        slingTab.setSelectTabRightDrawable(mResources.getDrawable(R.drawable.tab_right));
        slingTab.setTabClickCallBack(this);

        inflater = LayoutInflater.from(activity);
        mSwipeMenuRecyclerView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(activity, R.color.pager_bg)));
        mSwipeMenuRecyclerView.setAdapter(mAdapter);
        // Loads the first page for the default tab, type 0.
        loadData();
    }




    @Override
    protected void widgetClick(View view) {
        super.widgetClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.back:
                activity.finish();
                break;
            case R.id.select_all:
                if (mData != null && mData.getList().size() > 0) {//如果有数据
                    // Sets every loaded message to the opposite of the current state. For example,
                    // with isSelectAll false all flags become true, the flag flips to true and the
                    // label reads 取消全选.
                    for (Object m : mData.getList()) {
                        Message newMessage = (Message) m;
                        if (isSelectAll) {
                            newMessage.setDelete(false);
                        } else {
                            newMessage.setDelete(true);
                        }
                    }
                    isSelectAll = !isSelectAll;
                    if (isSelectAll) {
                        selectAll.setText("取消全选");
                    } else {
                        selectAll.setText("全选");
                    }
                    mAdapter.notifyDataSetChanged();//通知更新，刷新界面
                }
                break;
            case R.id.delete:
                // The delete button is visible only after delete mode opened on a non-empty list,
                // so mData is set here.
                deleteMessage();
                break;
            case R.id.head_r://垃圾删除
                // Delete mode opens only when at least one item is loaded, so the select and
                // delete actions always have a list. It opens with nothing selected.
                if (mData != null && mData.getList().size() > 0 && mAdapter != null) {
                    showDelect = true;//显示删除
                    isSelectAll = false;
                    selectAll.setText("全选");
                    deleteDialog.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    garbage.setVisibility(View.GONE);//隐藏
                    cancleDelete.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.queding:
                closeDelete();
                break;
            default:
                break;
        }
    }

    private void deletePopuWindow(final String ids) {
        // Kept in a field because the popup's listener is created only once. A captured parameter
        // would always hold the ids from the first delete.
        mDeleteIds = ids;
        if (mUnBindPPWindow == null) {
            mUnBindPPWindow = new UnBindPPWindow("确定对该消息进行删除操作吗?", activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rmoveAlarm(mDeleteIds);
                    mUnBindPPWindow.dismiss();
                }
            });
        }
        mUnBindPPWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onLoadMore() {
        // In delete mode the scroll-end load is ended at once without fetching. New rows therefore
        // do not join the list while the user is selecting.
        if (showDelect) {
            mSwipeMenuRecyclerView.loadMoreFinish(false, true);
        } else {
            super.onLoadMore();
        }
    }


    private void closeDelete() {
        // Flags are cleared only if delete mode was open and rows exist. The header and the delete
        // bar are reset in every case.
        if (showDelect && mData != null && mData.getList().size() > 0 && mAdapter != null) {
            for (Object m : mData.getList()) {
                Message newMessage = (Message) m;
                newMessage.setDelete(false);
            }
            showDelect = false;
            mAdapter.notifyDataSetChanged();
        }
        cancleDelete.setVisibility(View.GONE);
        garbage.setVisibility(View.VISIBLE);
        deleteDialog.setVisibility(View.GONE);
    }

    private void deleteMessage() {

        StringBuilder builder = new StringBuilder();
        for (Object object : mData.getList()) {
            Message message = (Message) object;
            if (message.getDelete()) {
                // Each id is followed by a comma, and trim() removes only whitespace. Ids 5 and 9
                // therefore give "5,9,".
                builder.append(message.getMessageId() + ",");
            }
        }


        String ids = builder.toString().trim();
        // When no row is flagged the string is empty and no popup opens.
        if (ids.length() > 0) {
            deletePopuWindow(ids);
        }

    }

    private void rmoveAlarm(String messageIds) {
        DeleteAramRequest deleteAramRequest = new DeleteAramRequest();
        deleteAramRequest.setMessageId(messageIds);
        mRemote.queryForLoading(deleteAramRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                // The server status is shown for both success and failure.
                activity.showToast(response.getStatus());
                if (GeneralResponse.isSuccess(response)) {
                    // On success delete mode is closed and the list is requested again. Errors
                    // keep the mode open with the selection intact.
                    showDelect = false;
                    deleteDialog.setVisibility(View.GONE);
                    cancleDelete.setVisibility(View.GONE);
                    garbage.setVisibility(View.VISIBLE);
                    loadData();
                }
            }
        });
    }


    @Override
    public void tabClickCallBack(int pos) {

        // The second tab (断电) sends type 2 and the third (围栏) sends type 1. Any other position
        // keeps the previous type.
        switch (pos){
            case 0:
                mCurrentType=0;
                break;
            case 1:
                mCurrentType=2;
                break;
            case 2:
                mCurrentType=1;
                break;
        }
        // Leaves delete mode before switching filters, so no selection carries over to the new
        // list.
        closeDelete();
        loadData();
    }

    /**
     * Opens MessageOnMapActivity with the tapped message's id under the key "messageId".
     */
    public void onItemClick(String messageId) {
        Bundle bundle=new Bundle();
        bundle.putString("messageId",messageId);
        activity.showActivity(MessageOnMapActivity.class,bundle);
    }

    private class MdAdapter extends MySgrAdapter<Message, AMHolder> {

        @Override
        public AMHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // AMHolder's constructor binds nothing, so initBindView must run here before the
            // holder is returned.
            View rootView = inflater.inflate(R.layout.item_aram_message, viewGroup, false);
            AMHolder mHolder = new AMHolder(rootView);
            AnnotateUtil.initBindView(mHolder, rootView);
            return mHolder;
        }

        @Override
        public void onBindViewHolder(final AMHolder viewHolder, final int position) {
            final Message entity = getEntity(position);
            // Every bind reapplies the mode, so rows that were recycled or redrawn by
            // notifyDataSetChanged match showDelect.
            if (showDelect) {
                viewHolder.myScroll.setShowLeftView(true);
            } else {
                viewHolder.myScroll.setShowLeftView(false);
            }
            // Listeners are replaced on each bind because holders are recycled. Each click then
            // acts on the entity and position of the current bind.
            viewHolder.delectImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDeleteImage(position, entity, viewHolder);
                }
            });
            viewHolder.messageItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(entity.getMessageId());
                }
            });
            viewHolder.diveceName.setText(entity.getDeviceName());
            viewHolder.deviceId.setText(StringUtils.deviceIdTruncation(entity.getDeviceId()));
            String body = entity.getBody();
            int deviceType = entity.getDeviceType();
            // Type 1 gets the car icon. Every other value gets the bicycle icon.
            if (deviceType == 1) {
                viewHolder.deviceTypeImage.setImageResource(R.mipmap.car_device);
            } else
                viewHolder.deviceTypeImage.setImageResource(R.mipmap.ele_bicycle);

            // The badge shows only for a positive count and is hidden otherwise, so a recycled row
            // never keeps an old number.
            if (entity.getMessageNum() > 0) {//未读消息数量
                viewHolder.alarmNum.setText(String.valueOf(entity.getMessageNum()));
                viewHolder.alarmNum.setVisibility(View.VISIBLE);
            } else
                viewHolder.alarmNum.setVisibility(View.GONE);
            // The message time is in milliseconds and is formatted to full date and seconds.
            viewHolder.messageTime.setText(DateUtils.millisecondFormat(entity.getTime(), "yyyy-MM-dd HH:mm:ss"));
            viewHolder.messageBody.setText(body);
            boolean delete = entity.getDelete();

            if (delete) {
                viewHolder.delectImg.setImageResource(R.mipmap.circle_solid);
            } else {
                viewHolder.delectImg.setImageResource(R.mipmap.circle_empty);
            }

            // Only "LowPower" and "enter" have their own icons. Any other event, including null,
            // shows the out-of-fence icon.
            if ("LowPower".equals(entity.getEvent())) {
                viewHolder.statusImg.setImageResource(R.mipmap.lowpower);
            } else if ("enter".equals(entity.getEvent())) {
                viewHolder.statusImg.setImageResource(R.mipmap.enter_fence_event);
            } else {
                viewHolder.statusImg.setImageResource(R.mipmap.out_fence_event);
            }
        }

        private void changeDeleteImage(int position, Message entity, AMHolder viewHolder) {
            boolean delete = entity.getDelete();
            if (delete) {
                viewHolder.delectImg.setImageResource(R.mipmap.circle_empty);
            } else {
                viewHolder.delectImg.setImageResource(R.mipmap.circle_solid);
            }

            // notifyItemChanged rebinds the row, which redraws the circle from the flag just
            // flipped.
            entity.setDelete(!delete);
            notifyItemChanged(position);
        }


    }


    @Override
    protected Class getResponseClazz() {
        return MessageResponse.class;
    }

    @Override
    protected MyRequestList getMyRequestList() {
        // One request object is reused. Type and device are reset on each call, so a tab change
        // applies to the next page request.
        if (mMessageRequest == null) {
            mMessageRequest = new MessageRequest();
        }
        mMessageRequest.setType(mCurrentType);
        mMessageRequest.setDeviceId(mDeviceId);
        return mMessageRequest;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Rows are stacked in a single vertical column.
        return new LinearLayoutManager(activity);
    }

    @Override
    protected MySgrAdapter getAdapter() {
        return new MdAdapter();
    }

}
