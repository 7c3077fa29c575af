package acc.db.accapp;

/** Told whether a permission the screen asked for was given. */
public interface ResultListener {
    void onPermissionResult(boolean isGranted, int requestCode);
}
