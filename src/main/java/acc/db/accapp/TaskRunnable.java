/*
 * Dispatches one of many small follow-up jobs chosen by mode (0 to 28, plus a default for any
 * other value). Each job casts target to the type that mode expects, such as a printer card, a
 * holder object, an adapter, or a background thread that carries its owner screen. Most jobs touch
 * views, which Android allows only on the UI thread. For that reason mode 1 reposts itself as mode
 * 0, and mode 25 reschedules itself on the shared timer. Modes wrapped in try log failures to
 * ArbGlobal with a code and return; the rest let exceptions propagate.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;
import printing.PrinterTask;
import app.tasks.ActionThread;

public final class TaskRunnable implements Runnable {
    // Selects which UI task run() performs on the target
    public final int mode;
    /**
     * The type of target depends on mode; a wrong pairing throws ClassCastException at the cast.
     */
    public final Object target;

    public TaskRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Mode 0 expects as its target the mode-1 TaskRunnable created below, not a holder
                // directly.
                TaskRunnable taskRunnable = (TaskRunnable) this.target;
                // Reads the HostHolder from that runnable's own target. The raw address is shown
                // first, and the network branch below overwrites it with a stripped copy.
                HostHolder hostHolder = (HostHolder) taskRunnable.target;
                ((CardPrinters) hostHolder.host).addressEdit.setText(((PrinterTask) hostHolder.task).address);
                // The model value is used directly as the spinner position.
                ArbGlobal.addMes("modelPrinter: " + ((PrinterTask) hostHolder.task).model);
                ((CardPrinters) hostHolder.host).modelSpinner.setSelection(((PrinterTask) hostHolder.task).model);
                // Maps connectionType to a spinner index: 1 gives 0, 2 gives 1, 3 gives 2. Any
                // other value also gives 1, the same index as network.
                if (((PrinterTask) hostHolder.task).connectionType == 1) {
                    ((CardPrinters) hostHolder.host).connectionSpinner.setSelection(0);
                    ArbGlobal.addMes("TypeConnection: Bluetooth");
                    return;
                }
                if (((PrinterTask) hostHolder.task).connectionType == 2) {
                    ((CardPrinters) hostHolder.host).connectionSpinner.setSelection(1);
                    // replace removes every "TCP:" occurrence, so "TCP:printer1" is shown as
                    // "printer1".
                    ArbGlobal.addMes("TypeConnection: Network");
                    ((CardPrinters) hostHolder.host).addressEdit.setText(((PrinterTask) hostHolder.task).address.replace("TCP:", ""));
                    return;
                }
                if (((PrinterTask) hostHolder.task).connectionType == 3) {
                    ((CardPrinters) hostHolder.host).connectionSpinner.setSelection(2);
                    ArbGlobal.addMes("TypeConnection: USB");
                    return;
                } else {
                    ((CardPrinters) hostHolder.host).connectionSpinner.setSelection(1);
                    ArbGlobal.addMes("TypeConnection: None");
                    return;
                }
            case 1:
                // Mode 1 may run on any thread. It wraps itself in a mode-0 runnable and posts it
                // with runOnUiThread, which runs it at once when already on the UI thread.
                try {
                    ((CardPrinters) ((HostHolder) this.target).host).runOnUiThread(new TaskRunnable(this, 0));
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc452", e);
                    return;
                }
            case 2:
                try {
                    ((CardUsers) this.target).reloadUsers();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc194", e);
                    return;
                }
            case 3:
                ((ChangeFingerprint) ((WorkerThread) this.target).owner).applyChanges();
                return;
            case 4:
                ((UserAdapter) this.target).notifyDataSetChanged();
                return;
            case 5:
                EmployeePermanence employeePermanence = (EmployeePermanence) ((HostHolder) this.target).host;
                employeePermanence.refresh();
                return;
            case 6:
                EmployeePermanence permanence = (EmployeePermanence) ((DelayedTask) this.target).owner;
                // getClass throws NullPointerException when the owner is null; this happens
                // outside the try, so that failure is not logged.
                permanence.getClass();
                try {
                    AppGlobals.saveEmployee(permanence);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc986", e);
                    return;
                }
            case 7:
                ((EntryBonds) ((EntryHolder) this.target).bonds).reloadBonds();
                return;
            case 8:
                ExchangeCurrencies exchangeCurrencies = (ExchangeCurrencies) ((HostHolder) this.target).host;
                exchangeCurrencies.list.setAdapter(exchangeCurrencies.adapter);
                return;
            case 9:
                try {
                    ((SearchAdapter) this.target).notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                    return;
                }
            case 10:
                ActionThread actionThread = (ActionThread) this.target;
                try {
                    // A null bitmaps array adds nothing but still reaches the line that clears
                    // isLoading. Null entries inside the array are skipped. isLoading is cleared
                    // only after the loop has added every view.
                    if (((GalleryHolder) actionThread.target).bitmaps != null) {
                        int i = 0;
                        while (true) {
                            Bitmap[] bitmapArr = ((GalleryHolder) actionThread.target).bitmaps;
                            if (i >= bitmapArr.length) {
                                break;
                            }
                            if (bitmapArr[i] != null) {
                                ImageView imageView = new ImageView(((GalleryHolder) actionThread.target).host.getContext());
                                imageView.setImageBitmap(((GalleryHolder) actionThread.target).bitmaps[i]);
                                // Padding is in pixels: 10 above and 10 below each image.
                                imageView.setPadding(0, 10, 0, 10);
                                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                // With adjustViewBounds, the image keeps its aspect ratio within
                                // the full parent height.
                                imageView.setAdjustViewBounds(true);
                                ((GalleryHolder) actionThread.target).gallery.addView(imageView);
                            }
                            i++;
                        }
                    }
                    ((GalleryHolder) actionThread.target).isLoading = false;
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc358", e);
                    return;
                }
            case 11:
                ReportHolder reportHolder = (ReportHolder) this.target;
                try {
                    reportHolder.report.exportReport(reportHolder.flag);
                    // The view is re-enabled only when exportReport returns without throwing.
                    reportHolder.view.setEnabled(true);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc272", e);
                    return;
                }
            // Modes 12 and 15 perform the same reload with argument 0.
            case 12:
                ((ReloadHolder) this.target).materials.reloadData(0);
                return;
            case 13:
                ListMaterialsHolder listMaterialsHolder = (ListMaterialsHolder) this.target;
                ListMaterials listMaterials = listMaterialsHolder.materials;
                int position = listMaterialsHolder.position;
                listMaterials.getClass();
                try {
                    listMaterials.listView.setAdapter(listMaterials.scanHandler);
                    listMaterials.barcodeEdit.addTextChangedListener(new BarcodeWatcher(listMaterials, 9));
                    // A position of -1 leaves the selection unchanged after the adapter is set.
                    if (position != -1) {
                        listMaterials.scanHandler.selectPosition(position);
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc802", e);
                    return;
                }
            case 14:
                MaterialsUpdateThread materialsUpdateThread = (MaterialsUpdateThread) this.target;
                // The reload passes the thread's own mode and is skipped while enabled is false.
                if (materialsUpdateThread.enabled) {
                    materialsUpdateThread.materials.reloadData(materialsUpdateThread.mode);
                    return;
                }
                return;
            case 15:
                ((ReloadHolder) this.target).materials.reloadData(0);
                return;
            case 16:
                try {
                    ((ScanHandler) this.target).notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                    return;
                }
            case 17:
                // The location is saved before scheduleLocation runs. If saveLocation throws, the
                // catch is reached and no next run is scheduled.
                try {
                    ((HostActivity) ((DelayedTask) this.target).owner).saveLocation(1, "00000000-0000-0000-0000-000000000000");
                    HostActivity.scheduleLocation((HostActivity) ((DelayedTask) this.target).owner);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc752", e);
                    return;
                }
            case 18:
                // Returns at once when Settings.isOffline is true. Otherwise it shows the panel's
                // offline view and removes the alert view from the layout with GONE.
                if (Settings.isOffline) {
                    return;
                }
                ActionThread panelThread = (ActionThread) this.target;
                ((PanelHolder) panelThread.target).panel.findViewById(R.id.offline).setVisibility(View.VISIBLE);
                ((PanelHolder) panelThread.target).panel.findViewById(R.id.alert).setVisibility(View.GONE);
                return;
            case 19:
                try {
                    ((WaitScreen) this.target).findViewById(R.id.waitScreen).setVisibility(View.VISIBLE);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc993", e);
                    return;
                }
            case 20:
                ((ManualInventory) ((HostHolder) this.target).host).loadItems("00000000-0000-0000-0000-000000000000", false);
                return;
            case 21:
                ManualInventory manualInventory = (ManualInventory) ((SyncWorker) this.target).owner;
                manualInventory.listView.setAdapter(manualInventory.adapter);
                return;
            case 22:
                ClearHolder clearHolder = (ClearHolder) this.target;
                try {
                    // The barcode field is cleared before loadItems runs with the holder's guid.
                    clearHolder.inventory.barcodeEdit.setText("");
                    clearHolder.inventory.loadItems(clearHolder.guid, false);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1181", e);
                    return;
                }
            case 23:
                try {
                    ((ManualInventory) ((WorkerThread) this.target).owner).barcodeEdit.requestFocus();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1015", e);
                    return;
                }
            case 24:
                try {
                    ((InventoryCalc) this.target).notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                    return;
                }
            case 25:
                DelayedTask delayedTask = (DelayedTask) this.target;
                try {
                    MapDelivery mapDelivery = (MapDelivery) delayedTask.owner;
                    // Once running is false, nothing is published or scheduled, so the chain of
                    // timer runs stops here.
                    if (mapDelivery.running) {
                        // tick counts runs, and a publish happens on the run that lifts tick above
                        // AppFlags.updateTime, which then resets it to 0. With updateTime 5, runs
                        // 1 to 5 only count and run 6 publishes. With the one-second delay, a
                        // publish therefore comes about every six seconds.
                        if (++mapDelivery.tick > AppFlags.updateTime) {
                            mapDelivery.tick = 0;
                            MapDelivery.publish(mapDelivery);
                        }
                        // running is checked again after publish, so a stop during publish ends
                        // the chain. Otherwise DelayedTask mode 3 is scheduled on the shared timer.
                        if (mapDelivery.running) {
                            // Schedule the next tick one second later
                            Handler handler = new Handler();
                            // new Handler() with no arguments binds to the calling thread's
                            // Looper, so this mode must run on a thread that has one.
                            AppGlobals.timer.schedule(new DelayedTask(mapDelivery, handler, 3), 1000L);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                    return;
                }
            case 26:
                try {
                    View view = (View) ((ButtonHolder) this.target).button;
                    // A null button is skipped without error.
                    if (view != null) {
                        view.setEnabled(true);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1188", e);
                    return;
                }
            case 27:
                try {
                    MigrateBilling migrateBilling = (MigrateBilling) this.target;
                    migrateBilling.reload();
                    // The balance reload follows the screen reload and receives the tag string
                    // "migrateBilling2" as its only argument.
                    GuidUtils.balance.reloadBalance("migrateBilling2");
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc599", e);
                    return;
                }
            case 28:
                MovementFund movementFund = (MovementFund) this.target;
                try {
                    // The adapter is attached before the totals and items are refreshed, so those
                    // steps work on the list already in place.
                    movementFund.listView.setAdapter(movementFund.fundList);
                    movementFund.updateTotals();
                    movementFund.refreshItems();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc152", e);
                    return;
                }
            default:
                // Any mode outside 0 to 28 lands here and expects an ItemAdapter target. The
                // Acc345 code is shared with modes 9, 16 and 24, so the log does not tell them
                // apart.
                try {
                    ((ItemAdapter) this.target).notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                    return;
                }
        }
    }
}
