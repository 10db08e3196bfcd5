/*
 * An end-of-playback overlay showing an app icon, name and an action button, which reports taps as
 * ClickData through a ResultCallback. The constructor inflates the layout and looks up its views;
 * bind then fills them and rebuilds the button, and must run before touches are reported, because
 * it is what installs this view as the touch listener. The button is either a DownloadButton
 * driven by a DownloadButtonController or a styled TextView showing buttonText.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.view.DownloadButton;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.ssp.click.DownloadButtonController;
import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.StringUtils;

public class RollCompleteOverlay extends LinearLayout implements View.OnTouchListener {
    private QYNiceImageView icon;
    private TextView title;
    private LinearLayout buttonContainer;
    private DownloadButton button;
    private ResultCallback<ClickData> callback;

    public RollCompleteOverlay(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        View view = inflate(context, R.layout.layout_qy_roll_ad_complete_overlay, this);
        icon = view.findViewById(R.id.qy_roll_ad_player_complete_overlay_icon);
        title = view.findViewById(R.id.qy_roll_ad_player_complete_overlay_name);
        buttonContainer = view.findViewById(R.id.qy_roll_ad_player_complete_overlay_btn);
    }

    public void bind(boolean isDownloadType, String appName, String packageName,
                     String downLoadUrl, String logoUrl, String buttonText) {
        title.setText(appName);
        // A blank logo URL leaves whatever image the icon already shows.
        if (!StringUtils.isBlank(logoUrl)) {
            icon.setImageUrl(logoUrl);
        }
        Context context = getContext();
        // Both button kinds get the same 100 by 30 dp size, converted to pixels for the current
        // display density.
        int width = DisplayUtils.dp2px(context, 100.0F);
        int height = DisplayUtils.dp2px(context, 30.0F);
        // Clearing the container lets bind run again without stacking a second button.
        buttonContainer.removeAllViews();
        if (isDownloadType) {
            button = new DownloadButton(context);
            button.setWidth(width);
            button.setHeight(height);
            button.setFullProgressWhenIdle(true);
            DownloadButtonController controller = new DownloadButtonController(button);
            controller.updateDownload(downLoadUrl, packageName);
            button.setListener(controller);
            buttonContainer.addView(button, new LinearLayout.LayoutParams(width, height));
        } else {
            // Reset so onTouch does not read the state of a download button from an earlier bind.
            button = null;
            TextView btn = new TextView(context);
            // setBackground exists only from API 16, so older devices fall back to a plain
            // background colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.qy_player_button_corners_bg));
            } else {
                btn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.qy_button_bg));
            }
            btn.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_player_btn_text_color));
            btn.setText(buttonText);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            btn.setGravity(Gravity.CENTER);
            buttonContainer.addView(btn, new LinearLayout.LayoutParams(width, height));
        }
        invalidate();
        buttonContainer.setOnTouchListener(this);
        icon.setOnTouchListener(this);
        title.setOnTouchListener(this);
    }

    public void setClickCallback(ResultCallback<ClickData> callback) {
        this.callback = callback;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are consumed even with no callback set, so the touched views get no further
        // handling of the event.
        if (callback == null) {
            return true;
        }
        // Only the press is reported, so one tap yields one ClickData; taps on the button
        // container count as the button area, and taps on the icon and title as the graphic area.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ClickArea area = v.equals(buttonContainer) ? ClickArea.LAYER_BUTTON : ClickArea.LAYER_GRAPHIC;
            ClickData clickData = new ClickData.Builder()
                    .setClickArea(area)
                    .setViewTag(CommonUtils.describeViewRect(v))
                    .setPosition(event.getRawX(), event.getRawY())
                    .build();
            // When the download button is in state 5, click mode 1 and its download tag are added
            // to the click data.
            if (button != null && button.getState() == 5) {
                clickData.setClickMode(1);
                clickData.setExtraInfo(button.getDownloadTag());
            }
            callback.onSuccess(clickData);
        }
        return true;
    }
}
