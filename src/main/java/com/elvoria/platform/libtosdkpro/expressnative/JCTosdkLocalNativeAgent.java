package com.elvoria.platform.libtosdkpro.expressnative;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.agent.PluginNativeAgent;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.aidl.RemoteNativeViewSaver;
import com.elvoria.common.framework.SDKContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local handle for a loaded native ad. Rendering happens in the remote process and is requested
 * with code 81.
 */
public class JCTosdkLocalNativeAgent extends PluginNativeAgent<String> implements LocalClient.Callback {

    private static final String TAG = "JCTosdkLocalNativeAgent";

    JCTosdkLocalNativeAgent(String adid, String waterfallId, JCChannel channel) {
        setAdid(adid);
        setWaterfallId(waterfallId);
        setJCChannel(channel);
        // Registers itself on construction and stays registered until a render reply for its adid
        // arrives or it is destroyed. Every live agent therefore receives every message and has to
        // filter by adid.
        LocalClient.registerCallback(this);
    }

    // the container the remote render draws into, handed to the caller as the render view
    private ViewGroup mRenderView;

    @Override
    public void renderExpress(ViewGroup viewGroup) {
        mRenderView = viewGroup;
        render();
    }

    @Override
    public View getNativeRenderView() {
        return mRenderView;
    }

    @Override
    public void renderNativeBanner(Activity activity, String container) {

    }

    @Override
    public void render() {
        if (mRenderView == null) {
            mRenderView = new FrameLayout(SDKContext.getInstance().getContext());
        }
        // The remote render looks the container up by areaId (mAgent).
        RemoteNativeViewSaver.setRemoteNativeMap(mAgent, mRenderView);
        try {
            JSONObject object = new JSONObject();
            object.put("adid", getAdid());
            // mAgent holds the areaId string that the adapter set after a successful load.
            object.put("areaId", mAgent);
            // 81: native render request to the remote process
            LocalClient.sendMessage(SDKContext.getInstance().getContext(), new RemoteMessage(81, object.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        // Always true; no load or render state is checked.
        return true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void destroy() {
        LocalClient.unregisterCallback(this);
    }

    @Override
    public void visible() {

    }

    @Override
    public void gone() {

    }

    @Override
    public void onReceiveWhat(int what) throws Exception {

    }

    @Override
    public void onReceiveMsg(ClientMessage message) throws Exception {
        try {
            int what = message.what;
            JSONObject object = new JSONObject(message.msg);
            String adid = object.optString("adid");
            // Messages for other ads are ignored. 49 and 50 unregister, and so does destroy.
            if (adid.equals(getAdid())) {

                // 49: render succeeded, 50: render failed
                if (what == 49) {
                    mChannelNativeEventListener.sendChannelShowSuccess(this);
                    LocalClient.unregisterCallback(this);

                } else if (what == 50) {
                    String errorCode = object.optString("errorCode");
                    String errorMsg = object.optString("errorMsg");
                    mChannelNativeEventListener.sendChannelShowFailure(this, errorCode, errorMsg);
                    LocalClient.unregisterCallback(this);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
