/*
 * Holds the views of one alarm-message row for the list in MessageDetileFragment. The constructor
 * leaves every field null. MdAdapter fills them with AnnotateUtil.initBindView, matching each
 * field to the view id in its BindView annotation, before any row is bound.
 */
package com.dalredex.xincheweishi.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.common.weight.MyHorizontalScrollView;

import org.kymjs.kjframe.ui.BindView;

class AMHolder extends RecyclerView.ViewHolder {

    @BindView(id = R.id.delect_img)
    ImageView delectImg;
    @BindView(id = R.id.my_scroll)
    MyHorizontalScrollView myScroll;
    @BindView(id = R.id.device_type)
    ImageView deviceTypeImage;
    @BindView(id = R.id.divece_name)
    TextView diveceName;
    @BindView(id = R.id.device_id)
    TextView deviceId;
    @BindView(id = R.id.alarm_num)
    TextView alarmNum;
    @BindView(id = R.id.message_body)
    TextView messageBody;
    @BindView(id = R.id.message_time)
    TextView messageTime;
    @BindView(id = R.id.status_img)
    ImageView statusImg;
    @BindView(id = R.id.message_item)
    LinearLayout messageItem;

    /**
     * Only hands the row view to RecyclerView. Any code that creates an AMHolder must run
     * AnnotateUtil.initBindView on it before reading a field.
     */
    public AMHolder(View itemView) {
        super(itemView);

    }
}
