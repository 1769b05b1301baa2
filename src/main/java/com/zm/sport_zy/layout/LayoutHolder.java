/*
 * Builds the review home in code: a white vertical page with a centered title, a padded row of
 * three equal-width tabs, and a FrameLayout below them that hosts child fragments. No fragment is
 * stored here. Each listener finds the hosting fragment from its own view with
 * FragmentManager.findFragment, which throws if root is not inside a fragment's view. show swaps
 * the page in the container and then calls select, which repaints the tabs array; that array is
 * the only state the methods share.
 */
package com.zm.sport_zy.layout;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zm.common.BaseFragment;
import com.zm.common.layout.BaseLayout;
import com.zm.sport_zy.R;
import com.zm.sport_zy.fragment.BatteryStatisFragment;
import com.zm.sport_zy.fragment.ChargOptimizationFragment;

/**
 * The view of the review home (FirstFragment): a title, a row of three entries and an area below
 * them. The clock-in entry opens the clock-in page; the battery statistics and charge optimization
 * entries show their page in the area, battery statistics first.
 */
public class LayoutHolder extends BaseLayout {
    private final LinearLayout root;
    /**
     * Index 0 is clock-in, 1 battery statistics and 2 charge optimization; show and select take
     * these same indices.
     */
    private final TextView[] tabs = new TextView[3];

    public LayoutHolder(Activity act) {
        super(act);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText(R.string.zy_home_title);
        title.setTextColor(Color.BLACK);
        // Sizes are given in raw pixels, so the system font scale is not applied on top of them.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, px18);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px44));

        LinearLayout tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabRow.setPadding(px10, px5, px10, px5);
        int[] names = {R.string.zy_tab_clock, R.string.zy_tab_battery, R.string.zy_tab_charge};
        int[] ids = {R.id.zy_home_tab_clock, R.id.zy_home_tab_battery, R.id.zy_home_tab_charge};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = new TextView(context);
            tab.setId(ids[i]);
            tab.setText(names[i]);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, px14);
            tab.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the row's width equally among the three tabs, after
            // padding and margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, px40, 1f);
            params.setMargins(px5, 0, px5, 0);
            tabRow.addView(tab, params);
            tabs[i] = tab;
        }
        root.addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout container = new FrameLayout(context);
        container.setId(R.id.zy_home_container);
        // Height 0 with weight 1 gives the area all the height left under the title and the tab
        // row.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The host must be a BaseFragment; with any other type this cast throws
        // ClassCastException.
        tabs[0].setOnClickListener(v -> ((BaseFragment) FragmentManager.findFragment(v)).getRouter()
                .push("/sport_zy/zy_clock"));
        // Every click creates a new page, so clicking the selected tab again replaces its page
        // with a fresh instance.
        tabs[1].setOnClickListener(v -> show(FragmentManager.findFragment(v), new BatteryStatisFragment(), 1));
        tabs[2].setOnClickListener(v -> show(FragmentManager.findFragment(v), new ChargOptimizationFragment(), 2));
        select(1);

        // Each time the home is shown, its area gets battery statistics if it holds no page yet.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Fragment home = FragmentManager.findFragment(v);
                // A page already in the area, such as charge optimization picked before a detach,
                // is kept on re-attach.
                if (home.getChildFragmentManager().findFragmentById(R.id.zy_home_container) == null) {
                    show(home, new BatteryStatisFragment(), 1);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void show(Fragment home, Fragment page, int tab) {
        // commit() schedules the replacement instead of running it at once, so the tabs repaint
        // before the page appears.
        home.getChildFragmentManager().beginTransaction().replace(R.id.zy_home_container, page).commit();
        select(tab);
    }

    private void select(int tab) {
        for (int i = 0; i < tabs.length; i++) {
            // For example, select(2) paints tab 2 selected with white text and tabs 0 and 1 normal
            // with dark gray text; an index outside 0 to 2 leaves all three normal.
            tabs[i].setBackgroundResource(i == tab ? R.drawable.zy_tab_selected : R.drawable.zy_tab_normal);
            tabs[i].setTextColor(i == tab ? Color.WHITE : Color.DKGRAY);
        }
    }

    @Override
    public ViewGroup getChildView() {
        return root;
    }
}
