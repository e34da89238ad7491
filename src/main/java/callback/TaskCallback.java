package callback;

/**
 * What a screen's entry part asks of its host activity beyond the order itself.
 */
public interface TaskCallback {
    void checkBluetoothPermission();

    void checkMediaPermission();

    void onAction(String action);
}
