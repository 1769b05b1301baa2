/*
 * Abstract base for layouts built in code. The constructor keeps the activity and its base
 * context, calls SizeHelper.prepare with that context, then fills the pxN fields by passing each
 * design width N to SizeHelper.fromPxWidth. Subclasses then read those fields when they build the
 * group returned from getChildView. The prepare call comes before initPx, so the helper has its
 * context before any width is converted.
 */
package com.zm.common.layout;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.cp.sdk.common.gui.SizeHelper;

abstract public class BaseLayout {
    public Activity activity;
    public Context context;

    /**
     * Everything here runs inside the subclass's super() call. The px fields are therefore already
     * set when subclass field initializers and constructor bodies run.
     */
    public BaseLayout(Activity act) {
        this.activity = act;
        // getBaseContext gives the activity's base context, not the activity itself. This local
        // shadows the field until the next line copies it over.
        Context context = activity.getBaseContext();
        this.context = context;
        SizeHelper.prepare(context);
        initPx();
    }

    /**
     * Subclasses return the root group of their layout here, built with the scaled px fields.
     */
    abstract public ViewGroup getChildView();

    //设置常用公共的尺寸
    public int px1;
    /**
     * Only the listed widths have a field; for example there is no px6 or px8. Adding a size means
     * declaring the field here and assigning it in initPx.
     */
    public int px2;
    public int px3;
    public int px4;
    public int px5;
    public int px7;
    public int px9;
    public int px10;
    public int px11;
    public int px12;
    public int px13;
    public int px14;
    public int px15;
    public int px16;
    public int px17;
    public int px18;
    public int px19;
    public int px20;
    public int px22;
    public int px24;
    public int px25;
    public int px28;
    public int px30;
    public int px31;
    public int px32;
    public int px34;
    public int px35;
    public int px40;
    public int px44;
    public int px48;
    public int px50;
    public int px55;
    public int px64;
    public int px67;
    public int px75;
    public int px82;
    public int px100;
    public int px118;
    public int px125;
    public int px148;
    public int px156;
    public int px177;
    public int px207;
    public int px230;
    public int px260;
    public int px275;
    public int px313;

    /**
     * Private, so subclasses cannot change it. Each call stores fromPxWidth(N) in the field named
     * pxN; for example px230 gets fromPxWidth(230). The values are plain ints computed once per
     * instance, so a layout keeps the sizes it was built with.
     */
    private void initPx() {
        this.px1 = SizeHelper.fromPxWidth(1);
        this.px2 = SizeHelper.fromPxWidth(2);
        this.px3 = SizeHelper.fromPxWidth(3);
        this.px4 = SizeHelper.fromPxWidth(4);
        this.px5 = SizeHelper.fromPxWidth(5);
        this.px7 = SizeHelper.fromPxWidth(7);
        this.px9 = SizeHelper.fromPxWidth(9);
        this.px10 = SizeHelper.fromPxWidth(10);
        this.px11 = SizeHelper.fromPxWidth(11);
        this.px12 = SizeHelper.fromPxWidth(12);
        this.px13 = SizeHelper.fromPxWidth(13);
        this.px14 = SizeHelper.fromPxWidth(14);
        this.px15 = SizeHelper.fromPxWidth(15);
        this.px16 = SizeHelper.fromPxWidth(16);
        this.px17 = SizeHelper.fromPxWidth(17);
        this.px18 = SizeHelper.fromPxWidth(18);
        this.px19 = SizeHelper.fromPxWidth(19);
        this.px20 = SizeHelper.fromPxWidth(20);
        this.px22 = SizeHelper.fromPxWidth(22);
        this.px24 = SizeHelper.fromPxWidth(24);
        this.px25 = SizeHelper.fromPxWidth(25);
        this.px28 = SizeHelper.fromPxWidth(28);
        this.px30 = SizeHelper.fromPxWidth(30);
        this.px31 = SizeHelper.fromPxWidth(31);
        this.px32 = SizeHelper.fromPxWidth(32);
        this.px34 = SizeHelper.fromPxWidth(34);
        this.px35 = SizeHelper.fromPxWidth(35);
        this.px40 = SizeHelper.fromPxWidth(40);
        this.px44 = SizeHelper.fromPxWidth(44);
        this.px48 = SizeHelper.fromPxWidth(48);
        this.px50 = SizeHelper.fromPxWidth(50);
        this.px55 = SizeHelper.fromPxWidth(55);
        this.px64 = SizeHelper.fromPxWidth(64);
        this.px67 = SizeHelper.fromPxWidth(67);
        this.px75 = SizeHelper.fromPxWidth(75);
        this.px82 = SizeHelper.fromPxWidth(82);
        this.px100 = SizeHelper.fromPxWidth(100);
        this.px118 = SizeHelper.fromPxWidth(118);
        this.px125 = SizeHelper.fromPxWidth(125);
        this.px148 = SizeHelper.fromPxWidth(148);
        this.px156 = SizeHelper.fromPxWidth(156);
        this.px177 = SizeHelper.fromPxWidth(177);
        this.px207 = SizeHelper.fromPxWidth(207);
        this.px230 = SizeHelper.fromPxWidth(230);
        this.px230 = SizeHelper.fromPxWidth(230);
        this.px260 = SizeHelper.fromPxWidth(260);
        this.px275 = SizeHelper.fromPxWidth(275);
        this.px313 = SizeHelper.fromPxWidth(313);
    }


}
