/*
 * Hosts MessageDetileFragment for one device and clears that device's unread alarms when it opens.
 * initWidget clears the local store and posts an EventBus event for the device. It then asks the
 * server to clear the unread count and places the fragment in the message frame with the same
 * bundle. The back button finishes the activity while the detail fragment is showing, and
 * otherwise pops the fragment back stack.
 */
package com.dalredex.xincheweishi.ui.message;

import android.view.View;
import android.widget.FrameLayout;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.AlarmEvent;
import com.dalredex.xincheweishi.bean.request.ClearUnReadMessageRequest;
import com.dalredex.xincheweishi.common.utils.DBMessageUtils;
import com.dalredex.xincheweishi.ui.core.CoreActivity;
import com.jalrator.lib.core.entity.response.GeneralResponse;

import org.greenrobot.eventbus.EventBus;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

/**
 * 消息详情MessageDetileFragment所在
 */
public class MessageActivity extends CoreActivity {

    @BindView(id = R.id.framelayout_message)
    FrameLayout framelayoutMessage;

    private MessageDetileFragment mDetileFragment;

    @Override
    public void setRootView() {
        setContentView(R.layout.fragment_alarm);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The same bundle later becomes the fragment's arguments, so its deviceId and deviceName
        // keys are read again there.
        String deviceId = myBundle.getString("deviceId");

        // The local clear and the EventBus post run only when a device id came in the bundle.
        if (deviceId != null) {
            DBMessageUtils.clearById(deviceId);
            // Posts the event so subscribers on the bus learn that this device's local messages
            // were cleared.
            EventBus.getDefault().post(new AlarmEvent(deviceId, 1));
        }

        // The server request is sent whether or not the local clear ran above.
        clearUnReadMessage(deviceId);

        if (mDetileFragment == null) {
            mDetileFragment = new MessageDetileFragment();
        }
        // Passes the whole bundle on, because the fragment reads deviceId and deviceName from its
        // own arguments.
        mDetileFragment.setArguments(myBundle);

        // replace() puts the fragment in the container without adding it to the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_message, mDetileFragment, "").commit();

    }

    private void clearUnReadMessage(String deviceId) {
        ClearUnReadMessageRequest messageRequest = new ClearUnReadMessageRequest();
        messageRequest.setDeviceId(deviceId);
        remote.query(messageRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                // Only failures are shown to the user. A successful clear stays silent.
                if (!GeneralResponse.isSuccess(response))
                    activity.showToast(response.getStatus());
            }
        });
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.back:
                // While the detail fragment is visible, back leaves the screen. Otherwise a
                // fragment pushed over it is popped first.
                if (mDetileFragment.isVisible()) {
                    activity.finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
    }

}
