/*
 * Builds and updates a list panel of permission entries for a repair flow. After setView supplies
 * the inflated layout, refresh connects the list, the repair button and the close icon, then
 * rebuilds the entries from PermissionUtil's permission list. Two pairs of permission types are
 * each merged into one shared entry. The listener receives item clicks, the repair start and the
 * close. markRepaired, updateItem and refreshItems change entries in the shared items list and
 * pass it back to the adapter, and getUnrepairedCount counts the entries not yet fixed.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.imusic.ringshow.main.PermissionItemAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.test.rommatch.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionRepairPanel implements RepairView {
    public Context context = null;
    public View view = null;
    public ImageView closeImageView = null;
    public RecyclerView recyclerView = null;
    public PermissionItemAdapter adapter = null;
    public List<PermissionEntry> items = new ArrayList<>();
    public RepairView.Listener listener = null;
    public TextView repairButton = null;
    /**
     * Stays -1 until initViews runs with a view set; buildItems reads it to decide whether to add
     * the extra mode-1 entry.
     */
    public int repairMode = -1;

    /**
     * The mode that takes effect is the one passed to refresh, which hands it to initViews.
     */
    public PermissionRepairPanel(Context context, int repairMode) {
        this.context = context;

    }

    private void initViews(int repairMode) {
        // Until setView has supplied a layout this returns at once, leaving the mode, adapter and
        // child views unset, and buildItems then depends on that adapter.
        if (view == null) {
            return;
        }
        this.repairMode = repairMode;
        recyclerView = view.findViewById(R.id.permission_need_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Each call creates a new adapter, replacing the previous one, and passes it the mode
        // before it is attached.
        adapter = new PermissionItemAdapter();
        adapter.setMode(repairMode);
        recyclerView.setAdapter(adapter);
        // The listener field is read inside the callback, so item clicks go to whichever listener
        // is set at click time, not at wiring time.
        adapter.setOnItemClickListener(new PermissionItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PermissionEntry item, int position) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });

        // The repair button and the close icon are optional in the layout, and each click handler
        // is attached only if its view is found.
        repairButton = view.findViewById(R.id.one_repair);
        if (repairButton != null) {
            repairButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    startRepair();
                    // After the repair starts, the click is reported to the analytics auto-track
                    // helper.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        closeImageView = view.findViewById(R.id.close_imageview);
        if (closeImageView != null) {
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    close();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }


    private void buildItems() {
        // The cleared list is pushed first, so the adapter shows nothing if the method returns
        // early below.
        items.clear();
        adapter.setItems(items);

        PermissionEntry privacyEntry = null;
        PermissionEntry batteryEntry = null;

        // A null or empty permission list ends the rebuild here, leaving the adapter with the
        // empty list.
        List<PermissionInfo> permissionInfoList = PermissionUtil.getPermissionList(context, 40);
        if (permissionInfoList == null || permissionInfoList.size() <= 0) {
            return;
        }
        for (PermissionInfo info : permissionInfoList) {
            int status = PermissionUtil.getPermissionStatus(context, info.getType(), 2);
            // types 2 and 10 share one entry, types 32 and 100 share another
            if (info.getType() == 2 || info.getType() == 10) {
                // The shared entry is created on the first type of the pair, and setup is called
                // again for the second. For example, type 2 then type 10 both call setup(43, ...)
                // on the same batteryEntry.
                if (batteryEntry == null) {
                    batteryEntry = new PermissionEntry();
                }
                batteryEntry.setup(43, status, info);
            } else if (info.getType() == 32 || info.getType() == 100) {
                if (privacyEntry == null) {
                    privacyEntry = new PermissionEntry();
                }
                privacyEntry.setup(47, status, info);
            } else {
                // Every other type gets its own entry holding its status and info, added in the
                // order of the permission list. Status 3 is added the same way as any other
                // status.
                PermissionEntry entry = new PermissionEntry();
                if (status == 3) {
                    entry.setStatus(status);
                    entry.setInfo(info);
                    items.add(entry);
                    continue;
                }
                entry.setStatus(status);
                entry.setInfo(info);
                items.add(entry);
            }
        }

        // The combined entries are appended after all single entries, the type-32/100 entry first
        // and then the type-2/10 entry, whether or not they are fixed.
        if (privacyEntry != null) {
            if (privacyEntry.isFixed()) {
                items.add(privacyEntry);
            } else {
                items.add(privacyEntry);
            }
        }

        if (batteryEntry != null) {
            if (batteryEntry.isFixed()) {
                items.add(batteryEntry);
            } else {
                items.add(batteryEntry);
            }
        }


        // mode 1 on API 23+ adds an extra repairable entry unless the ROM check passes
        if (repairMode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !RomHelper.isRomMatched()) {
            // The extra entry gets no info. Its status is 3 when PermissionStatus.isGranted is
            // true and 2 otherwise, and it is marked repairable so that refreshItems can later set
            // it to 3.
            PermissionEntry flyflowEntry = new PermissionEntry();
            if (PermissionStatus.isGranted(context)) {
                flyflowEntry.setStatus(3);
            } else {
                flyflowEntry.setStatus(2);
            }
            flyflowEntry.repairable = true;
            items.add(flyflowEntry);
        }

        // Pushes the fully built list, replacing the empty one set at the start.
        adapter.setItems(items);
    }

    @Override
    public void refresh(int repairMode) {
        initViews(repairMode);
        buildItems();
        if (repairMode == 2) {
            if (repairButton != null) {
                repairButton.setText("正在修复中");
                repairButton.setEnabled(false);
            }
        }
    }


    @Override
    public void startRepair() {
        // Sets the in-progress label and notifies onRepair, but leaves the button enabled, unlike
        // refresh in mode 2.
        repairButton.setText("正在修复中");
        if (listener != null) {
            listener.onRepair();
        }
    }

    @Override
    public void setRepairMode(int mode) {
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setCallback(Callback callback) {

    }


    @Override
    public void setCloseable(boolean closeable) {

    }


    @Override
    public void close() {
        // The panel hides nothing itself; closing is left to the listener through onClose(true).
        if (listener != null) {
            listener.onClose(true);
        }
    }

    @Override
    public void markRepaired(PermissionInfo info) {
        // Marks only the first entry whose type matches as done and stops. The list is pushed to
        // the adapter even when no entry matched.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i).getType() != info.getType()) {
                continue;
            }
            PermissionEntry entry = items.get(i);
            entry.done = true;
            break;
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    public int getUnrepairedCount() {
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (PermissionEntry entry : items) {
            if (entry.isFixed()) {
                continue;
            }
            count++;
        }
        return count;
    }

    @Override
    public void updateItem(PermissionInfo perm, boolean isSameModel, int status) {
        // The first entry with a matching type has done cleared and its status read again. Its
        // status changes only when the new reading is 3; any other reading keeps the old status.
        int size = items.size();
        PermissionEntry entry = null;
        for (int i = 0; i < size; i++) {
            if (items.get(i).getType() != perm.getType()) {
                continue;
            }
            entry = items.get(i);
            break;
        }
        if (entry != null) {
            entry.done = false;
            int newStatus = PermissionUtil.getPermissionStatus(context, perm.getType(), 2);
            if (newStatus == 3) {
                entry.setStatus(3);
            }
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void refreshItems() {
        if (items == null || adapter == null) {
            return ;
        }
        boolean refreshed = false;
        for (PermissionEntry entry : items) {
            if (!entry.repairable || entry.isFixed()) {
                continue;
            }
            entry.setStatus(3);
            refreshed = true;
            break;
        }
        if (refreshed) {
            adapter.setItems(items);
        }
    }
}
