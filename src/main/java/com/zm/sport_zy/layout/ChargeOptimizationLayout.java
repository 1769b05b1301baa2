/*
 * Builds a vertical column of white TextViews in code and returns it from getChildView. The
 * constructor reads the battery state once, so the level and charging text are a snapshot taken
 * when the view is built. The title, level and state rows get fixed ids and heights; each tip from
 * the string array follows with wrap-content height and no id.
 */
package com.zm.sport_zy.layout;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.common.layout.BaseLayout;
import com.zm.sport_zy.R;

/**
 * The view of the review charge-optimization page (ChargOptimizationFragment): the battery level
 * and whether the device charges, read when the view is built, and the charging tips.
 */
public class ChargeOptimizationLayout extends BaseLayout {
    private final LinearLayout root;

    public ChargeOptimizationLayout(Activity act) {
        super(act);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(px15, px15, px15, px15);
        root.setBackgroundResource(R.drawable.zy_charge_bg);

        // Registering a null receiver only returns the last sticky battery Intent, or null,
        // without subscribing to updates.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Without the Intent the defaults are level 0, scale 100 and status 0, so the page shows
        // 0% and not charging.
        int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery == null ? 100 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // A full battery is shown as charging too.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        addText(R.id.zy_charge_title_text, context.getString(R.string.zy_charge_title), px22, px50);
        addText(R.id.zy_charge_level_text,
                context.getString(R.string.zy_charge_level, scale > 0 ? level * 100 / scale : 0), px18, px40);
        addText(R.id.zy_charge_state_text,
                context.getString(charging ? R.string.zy_charge_charging : R.string.zy_charge_not_charging),
                px14, px30);
        for (String tip : context.getResources().getStringArray(R.array.zy_charge_tips)) {
            addText(0, tip, px14, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addText(int id, String text, int size, int height) {
        TextView view = new TextView(context);
        // Id 0 leaves the view without an id.
        if (id != 0) {
            view.setId(id);
        }
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // The size is given in raw pixels, matching the px values passed in.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(0, px5, 0, px5);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public ViewGroup getChildView() {
        return root;
    }
}
