package app.ui;

/**
 * Step of the item shop's purchase dialog (0..8), shared by purchaseItem and selectEquipment,
 * and whether the refill branch of purchaseItem is active.
 */
public class ShopState {

    public static int state;
    public static boolean active;
}
