/*
 * Builds the device picker's view in code: a vertical layout with a title above a RecyclerView
 * that shows one DlnaDeviceAdapter. The constructor connects the dismiss listener and the
 * item-click listener before any data arrives. Devices passed in later through setDevices
 * therefore go into the same adapter the list is already showing.
 */
package com.lorvevia.ergedd.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.adapter.DlnaDeviceAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;

import java.util.List;

/**
 * The device picker for casting: the TVs and boxes found on the network; a tap picks one.
 */
public class DlnaDevicesDialog extends Dialog {

    /**
     * The dialog keeps this one adapter for its whole life, and each setDevices call replaces the
     * adapter's data instead of creating a new adapter.
     */
    private final DlnaDeviceAdapter adapter = new DlnaDeviceAdapter();

    public DlnaDevicesDialog(Activity activity, DialogInterface.OnDismissListener dismissListener, ItemClickListener itemClickListener) {
        super(activity);
        setOnDismissListener(dismissListener);
        adapter.setListener(itemClickListener);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(R.string.dlna_devices_title);
        root.addView(title);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        root.addView(list);
        setContentView(root);
    }

    /**
     * Passes the raw List straight to the adapter, which decides how the rows are redrawn.
     */
    public void setDevices(List devices) {
        adapter.setData(devices);
    }
}
