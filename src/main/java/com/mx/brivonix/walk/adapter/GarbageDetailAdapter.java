/*
 * Shows a two-level tree of GarbageNode items with BaseNodeAdapter. TypeProvider draws the 1000
 * rows and expands or collapses them on a row tap; AppProvider draws the 1001 rows. Both extend
 * GarbageProvider, which binds the formatted size and check state and sends taps on
 * cb_garbage_check to toggle(). toggle() updates the nodes' check flags, rebinds every row and
 * passes GarbageDetailPresenter's total to the listener. The adapter starts empty, and the
 * activity argument is not kept.
 */
package com.mx.brivonix.walk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mx.brivonix.walk.R;
import com.mx.brivonix.walk.adapter.listener.ItemCheckListener;
import com.mx.brivonix.walk.impl.GarbageDetailPresenter;
import com.mx.brivonix.walk.info.GarbageNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The garbage tree: a row per garbage type (1000), which a tap opens or closes, and under it a
 * row per app (1001). Each row has a check box; the listener gets the selected total after a change.
 */
public class GarbageDetailAdapter extends BaseNodeAdapter {
    /**
     * Can be null, in which case toggle() skips the report.
     */
    private final ItemCheckListener listener;

    public GarbageDetailAdapter(Activity activity, ItemCheckListener listener) {
        // The list starts empty; rows appear once data is set.
        super(new ArrayList<BaseNode>());
        this.listener = listener;
        addNodeProvider(new TypeProvider());
        addNodeProvider(new AppProvider());
    }

    @Override
    protected int getItemType(List<? extends BaseNode> data, int position) {
        // Every item must be a GarbageNode, because any other BaseNode fails this cast.
        return ((GarbageNode) data.get(position)).getItemType();
    }

    /**
     * A type's box sets all its apps; an app's box leaves its type checked only while every app
     * of the type is.
     */
    private void toggle(GarbageNode node) {
        // The new state flips the node's own flag, not the view's, and the row is then rebound
        // from the node.
        boolean checked = !node.isChecked();
        node.setChecked(checked);
        // A collapsed type's apps are set too, because children belong to the node whether or not
        // they are in the visible list.
        if (node.getItemType() == 1000 && node.getChildren() != null) {
            for (BaseNode child : node.getChildren()) ((GarbageNode) child).setChecked(checked);
        } else if (node.getItemType() == 1001) {
            // A negative position means no parent row was found, and the type's flag stays as it
            // was.
            int parentPosition = findParentNode(node);
            if (parentPosition >= 0) {
                GarbageNode parent = (GarbageNode) getData().get(parentPosition);
                boolean all = true;
                // Example: a type has apps A and B, both unchecked. Checking A leaves the type
                // unchecked because B is not. Checking B makes all true and checks the type, and
                // unchecking either app unchecks it again.
                for (BaseNode child : parent.getChildren()) all &= ((GarbageNode) child).isChecked();
                parent.setChecked(all);
            }
        }
        // Every row is rebound, because a type tap changes its app rows and an app tap can change
        // its type row.
        notifyDataSetChanged();
        // The total comes from GarbageDetailPresenter, not from these nodes; the adapter only
        // passes it on.
        if (listener != null) listener.onItemCheckedClick(GarbageDetailPresenter.getTotalSelectedSize());
    }

    private abstract class GarbageProvider extends BaseNodeProvider {
        GarbageProvider() {
            // Registering the check box in the shared base makes both row kinds send box taps to
            // onChildClick, while a tap elsewhere on a row goes to onClick.
            addChildClickViewIds(R.id.cb_garbage_check);
        }

        @Override
        public void convert(BaseViewHolder holder, BaseNode item) {
            GarbageNode node = (GarbageNode) item;
            holder.setText(R.id.tv_garbage_size, GarbageDetailPresenter.formatSize(node.getSize()));
            // The box is set from the node on every bind, so a recycled row shows no stale state.
            holder.<CheckBox>getView(R.id.cb_garbage_check).setChecked(node.isChecked());
        }

        @Override
        public void onChildClick(BaseViewHolder holder, View view, BaseNode item, int position) {
            toggle((GarbageNode) item);
        }
    }

    private class TypeProvider extends GarbageProvider {
        @Override
        public int getItemViewType() { return 1000; }

        @Override
        public int getLayoutId() { return R.layout.item_garbage_type; }

        @Override
        public void convert(BaseViewHolder holder, BaseNode item) {
            super.convert(holder, item);
            String type = ((GarbageNode) item).getName();
            String label = GarbageDetailPresenter.getTypeLabel(type);
            // A type that getTypeLabel gives no label for shows its raw name.
            holder.setText(R.id.tv_garbage_name, label.isEmpty() ? type : label);
            // The arrow follows isExpanded and changes when expandOrCollapse rebinds the row.
            holder.setText(R.id.tv_garbage_arrow, ((GarbageNode) item).isExpanded() ? "\u25bc" : "\u25b6");
        }

        @Override
        public void onClick(BaseViewHolder holder, View view, BaseNode item, int position) {
            // Only type rows react to a row tap; AppProvider doesn't override onClick.
            expandOrCollapse(position);
        }
    }

    private class AppProvider extends GarbageProvider {
        @Override
        public int getItemViewType() { return 1001; }

        @Override
        public int getLayoutId() { return R.layout.item_garbage_app; }

        @Override
        public void convert(BaseViewHolder holder, BaseNode item) {
            super.convert(holder, item);
            GarbageNode node = (GarbageNode) item;
            holder.setText(R.id.tv_garbage_name, node.getName());
            // Without an icon the default image is set, so a recycled row doesn't keep another
            // app's icon.
            if (node.getIcon() != null) holder.setImageDrawable(R.id.iv_garbage_icon, node.getIcon());
            else holder.setImageResource(R.id.iv_garbage_icon, R.drawable.walk_app_icon_default);
        }
    }
}
