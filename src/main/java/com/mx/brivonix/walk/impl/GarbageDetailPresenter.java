/*
 * Scans for garbage files, groups the results into a two-level tree and shows that tree in a
 * RecyclerView with check boxes. startScan registers result and progress listeners on the ScanJob;
 * the result listener rebuilds the static rootNodes list with buildTree and posts it through the
 * handler to a ScanCallback. createDetailView reuses rootNodes when it already holds data,
 * resetting its check and expand flags, and otherwise starts a scan. Because rootNodes is static,
 * all instances and the static getTotalSelectedSize read and change the same tree.
 */
package com.mx.brivonix.walk.impl;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.cp.sdk.common.utils.DeviceInfoHelper;
import com.cp.sdk.common.utils.Log;
import com.mx.brivonix.walk.adapter.GarbageDetailAdapter;
import com.mx.brivonix.walk.adapter.listener.ItemCheckListener;
import com.mx.brivonix.walk.info.GarbageFileInfo;
import com.mx.brivonix.walk.info.GarbageNode;
import com.mx.brivonix.walk.info.ScanResultItem;
import com.mx.brivonix.walk.job.ScanJob;
import com.zm.common.router.KueRouter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes", "unused"})
public class GarbageDetailPresenter extends BaseCleanPresenter {
    public static final String TAG = GarbageDetailPresenter.class.getSimpleName();
    // Keeps one decimal place; for example, 1536 bytes divided by 1024 formats as 1.5.
    private static DecimalFormat sizeFormat = new DecimalFormat("0.0");
    private GarbageDetailAdapter adapter;
    private List<GarbageNode> items;
    // Type nodes of item type 1000, each holding per-app children of item type 1001; the scan
    // result listener clears and refills this list.
    public static List<BaseNode> rootNodes = new ArrayList<>();
    private ItemCheckedListener itemCheckedListener;

    public GarbageDetailPresenter(Activity activity, KueRouter router) {
        super(activity, router, 0);
        items = new ArrayList<>();
    }

    // A checked type node counts its whole size and its children are skipped; an unchecked one
    // counts only its checked children. Example: an unchecked type with children of 100 and 50
    // bytes, where only the first is checked, gives 100.
    public static long getTotalSelectedSize() {
        long cnt = 0;
        try {
            if (rootNodes != null && rootNodes.size() > 0) {
                long sum = 0;
                for (int i = 0; i < rootNodes.size(); i++) {
                    GarbageNode node = (GarbageNode) rootNodes.get(i);
                    if (node.isChecked()) sum += node.getSize();
                    else if (node.getChildren() != null && node.getChildren().size() > 0) {
                        for (int j = 0; j < node.getChildren().size(); j++) {
                            GarbageNode child = (GarbageNode)node.getChildren().get(j);
                            if (child.isChecked()) sum += child.getSize();
                        }
                    }
                }
                cnt = sum;
            }
        } catch (Exception e) {
            // a failed count reports zero
        }
        return cnt;
    }

    public static String formatSize(long bytes) {
        // Negative sizes print as 0B. Each step divides by 1024 again, so 1048576 bytes gives
        // 1.0MB and 1536 bytes gives 1.5KB.
        if (bytes < 1024) return (bytes < 0 ? 0 : bytes) + "B";
        if (bytes < 1024*1024) return sizeFormat.format(bytes*1.0/1024)+"KB";
        if (bytes < 1024*1024*1024) return sizeFormat.format(bytes*1.0/1024/1024)+"MB";
        return sizeFormat.format(bytes*1.0/1024/1024/1024)+"GB";
    }

    // Returns a fixed display label for each of four type keys, and an empty string for any other
    // key, including null.
    public static String getTypeLabel(String type) {
        if ("TYPE_CACHE".equals(type)) return "\u7f13\u5b58\u5783\u573e";
        if ("TYPE_AD".equals(type)) return "\u5e7f\u544a\u5783\u573e";
        if ("TYPE_APK".equals(type)) return "\u5b89\u88c5\u5305";
        if ("TYPE_UNINSTALL".equals(type)) return "\u5378\u8f7d\u6b8b\u7559";
        return "";
    }

    // scannedFiles is rebuilt from scratch, so a path repeated within items is logged and kept
    // only once. Type nodes are built first; each type's file list is then split into per-app
    // children.
    private List<BaseNode> buildTree(List<ScanResultItem> items) {
        scannedFiles.clear();
        List<BaseNode> nodes = new ArrayList<>();
        if (items != null && items.size() > 0) {
            // group the scanned files by garbage type
            HashMap<String, GarbageNode> typeNodeMap = new HashMap();
            for (ScanResultItem item : items) {
                if (scannedFiles.contains(item.getFilePath())) {
                    Log.show("\u91cd\u590d\u7684\u6587\u4ef6\uff1a"+item.getFilePath());
                    continue;
                }
                scannedFiles.add(item.getFilePath());
                String type = item.getGarbageType();
                // The three JSON-data types are folded into other keys: app records use their own
                // data-type string, and uninstall and apk records join TYPE_UNINSTALL and
                // TYPE_APK.
                if ("TYPE_JSONDATA_APP".equals(type))
                    type = item.getJsonDataType();
                else if ("TYPE_JSONDATA_UNINSTALL".equals(type))
                    type = "TYPE_UNINSTALL";
                else if ("TYPE_JSONDATA_APK".equals(type))
                    type = "TYPE_APK";
                GarbageNode node;
                if (!typeNodeMap.containsKey(type)) {
                    node = new GarbageNode();
                    node.setItemType(1000);
                    node.setChecked(true);
                    node.setExpanded(true);
                    node.setName(type);
                    node.addScanItem(item);
                } else {
                    node = typeNodeMap.get(type);
                    node.addScanItem(item);
                }
                typeNodeMap.put(type, node);
            }
            // HashMap iteration order is unspecified, so the order of type nodes on screen is not
            // fixed.
            for (String t : typeNodeMap.keySet()) {
                GarbageNode node = typeNodeMap.get(t);
                if (node != null && node.getFileInfos() != null && node.getFileInfos().size() > 0)
                    nodes.add(node);
            }
        }
        // within each type, group the files by app
        for (int i = 0; i < nodes.size(); i++) {
            GarbageNode node = (GarbageNode) nodes.get(i);
            if (node != null && node.getFileInfos() != null && node.getFileInfos().size() > 0) {
                HashMap<String, GarbageNode> pkgNodeMap = new HashMap();
                for (GarbageFileInfo info : node.getFileInfos()) {
                    GarbageNode child;
                    // Children are keyed by app name, not package, so two packages with the same
                    // app name merge into one child whose icon comes from the first file seen.
                    if (!pkgNodeMap.containsKey(info.getAppName())) {
                        child = new GarbageNode();
                        child.setItemType(1001);
                        child.setChecked(true);
                        child.setExpanded(false);
                        child.setName(info.getAppName());
                        child.setIcon(DeviceInfoHelper.getIconByPackageName(activity, info.getPackageName()));
                        child.setSize(info.getFileSize());
                        child.addFileInfo(info);
                    } else {
                        child = pkgNodeMap.get(info.getAppName());
                        // The child's size grows with each file; for example, files of 300 and 200
                        // bytes for one app give 500.
                        child.setSize(child.getSize() + info.getFileSize());
                        child.addFileInfo(info);
                    }
                    pkgNodeMap.put(info.getAppName(), child);
                }
                long totalSize = 0L;
                List<BaseNode> children = new ArrayList<>();
                for (String key : pkgNodeMap.keySet()) {
                    GarbageNode child = pkgNodeMap.get(key);
                    if (child != null && child.getFiles() != null && child.getFiles().size() > 0) {
                        totalSize += child.getSize();
                        children.add(child);
                    }
                }
                // The type node's size becomes the sum of its kept children; for example, apps of
                // 500 and 120 bytes give 620.
                node.setSize(totalSize);
                node.setChildren(children);
            }
        }
        return nodes;
    }

    @Override
    public void loadData() { new Thread(new Runnable() {
        @Override
        public void run() { scanJob.scan(items, true); }
    }).start(); }

    @Override
    public void onScanFinished(Object obj) {
        try {
            // Expects the Object[]{callback, nodes} pair posted by startScan's result listener;
            // any other shape is ignored, and errors thrown by the callback are printed rather
            // than propagated.
            if (obj != null && (obj instanceof Object[])) {
                Object arr[] = (Object[]) obj;
                if (arr.length == 2) {
                    ((ScanCallback) arr[0]).scanFinish((ArrayList) arr[1]);
                }
            }
        } catch (Throwable e) { e.printStackTrace(); }
    }

    @Override
    public ViewGroup createView() { return createDetailView(null); }

    @Override
    public void onProgress(Object obj) {
        try {
            // Uses the same pair shape as scan results, with a Long rate in the second slot.
            if (obj != null && (obj instanceof Object[])) {
                Object [] arr = (Object[]) obj;
                if (arr.length == 2) {
                    ((ScanCallback) arr[0]).progress((Long) arr[1]);
                }
            }
        } catch (Throwable e) { e.printStackTrace(); }
    }

    // The adapter's check listener forwards the size only when itemCheckedListener is set. With
    // cached rootNodes the tree shows at once and listener is never called; listener fires only
    // after a fresh scan completes.
    public ViewGroup createDetailView(final ViewReadyListener listener) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter((adapter = new GarbageDetailAdapter(activity, new ItemCheckListener() {
            @Override
            public void onItemCheckedClick(long size) {
               if (itemCheckedListener != null)
                   itemCheckedListener.onItemCheckedClick(size);
            }
        })));
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInRight);
        adapter.setAnimationFirstOnly(true);
        // Cached nodes are reset to the defaults buildTree uses: types checked and expanded, apps
        // checked and collapsed.
        if (rootNodes != null && rootNodes.size() > 0) {
            for (int i = 0; i < rootNodes.size(); i++) {
                GarbageNode node = (GarbageNode) rootNodes.get(i);
                node.setChecked(true);
                node.setExpanded(true);
                if (node.getChildren() != null && node.getChildren().size() > 0) {
                    for (int j = 0; j < node.getChildren().size(); j++) {
                        GarbageNode child = (GarbageNode)node.getChildren().get(j);
                        child.setChecked(true);
                        child.setExpanded(false);
                    }
                }
            }
            adapter.setNewData(rootNodes);
        } else {
            startScan(new ScanCallback() {
                @Override
                public void progress(long rate) {}

                @Override
                public void scanFinish(List<BaseNode> list) {
                    // Runs on the handler's thread through onScanFinished, so the adapter update
                    // also happens there.
                    if (listener != null) listener.onViewGetSuccessListener();
                    adapter.setNewData(rootNodes);
                }
            });
        }
        return recyclerView;
    }

    // Collects the selected nodes into items and removes them from rootNodes, returning true only
    // when every type node was checked. A checked type node is taken whole; otherwise its checked
    // children are taken one by one. Type nodes are removed from the root list, and app nodes from
    // the first parent that contains them. With no nodes, items stays empty and the result is
    // true.
    public boolean pruneSelected() {
        reset();
        items.clear();
        boolean all = true;
        if (scanJob != null && rootNodes.size() > 0) {
            for (int i = 0; i < rootNodes.size(); i++) {
                GarbageNode node = (GarbageNode) rootNodes.get(i);
                // The next loadData call passes these collected nodes to scanJob.scan.
                if (node.isChecked()) items.add(node);
                else {
                    all = false;
                    List<BaseNode> children = node.getChildren();
                    if (children != null && children.size() > 0) {
                        for (BaseNode bs : children) {
                            GarbageNode child = (GarbageNode)bs;
                            if (child.isChecked()) items.add(child);
                        }
                    }
                }
            }
            for (int i = 0; i < items.size(); i++) {
                GarbageNode node = (GarbageNode) items.get(i);
                if (node.getItemType() == 1000) rootNodes.remove(node);
                else if (node.getItemType() == 1001) {
                    for (BaseNode bs : rootNodes) {
                        GarbageNode parent = (GarbageNode)bs;
                        if (parent.getChildren() == null || parent.getChildren().size() <= 0)
                            continue;
                        if (parent.getChildren().contains(node)) {
                            parent.getChildren().remove(node);
                            break;
                        }
                    }
                }
            }
        }
        return all;
    }

    public void setItemCheckedListener(ItemCheckedListener listener) { itemCheckedListener = listener; }

    // Registers both listeners and then starts the job; each listener wraps callback and its data
    // in an Object[] message for the handler.
    public void startScan(final ScanCallback callback) {
        scanJob.setResultListener(new ScanJob.ScanResultListener<ScanResultItem>() {
            @Override
            public void onResult(List<ScanResultItem> items) {
                // rootNodes is cleared and refilled on the result listener's thread, before the
                // message reaches the handler.
                rootNodes.clear();
                List list = buildTree(items);
                if (list.size() > 0) rootNodes.addAll(list);
                Log.show("\u5b8c\u6210\u56de\u8c03\u4e22\u7ed9\u9996\u9875");
                // Results and progress go through handler, so the callback runs on the presenter's
                // looper thread.
                Message msg = new Message();
                msg.what = MSG_SCAN_FINISH;
                // The message carries the shared rootNodes list itself, not a copy.
                msg.obj = new Object[]{ callback, rootNodes };
                handler.sendMessage(msg);
            }
        });
        scanJob.setProgressListener(new ScanJob.ScanProgressListener() {
            @Override
            public void onProgress(long rate) {
                Message msg = new Message();
                msg.what = MSG_PROGRESS;
                msg.obj = new Object[]{ callback, rate };
                handler.sendMessage(msg);
            }
        });
        scanJob.start();
    }

    private void reset() {}

    public interface ItemCheckedListener {
        void onItemCheckedClick(long size);
    }
    public interface ViewReadyListener {
        void onViewGetSuccessListener();
    }
    public interface ScanCallback {
        void progress(long rate);
        void scanFinish(List<BaseNode> nodes);
    }
}
