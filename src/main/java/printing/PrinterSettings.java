package printing;

/**
 * Where a receipt printer is reached. connectionType: 1 Bluetooth, 2 network (address "TCP:host"),
 * 3 USB; the printer card shows any other value as network.
 */
public class PrinterSettings {
    public String address;
    public int connectionType;
    public int model;

    public PrinterSettings(String address, int connectionType, int model) {
        this.address = address;
        this.connectionType = connectionType;
        this.model = model;
    }
}
