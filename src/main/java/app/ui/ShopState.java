package app.ui;

/**
 * Step of the item shop's purchase dialog (0..8), shared by purchaseItem and selectEquipment.
 */
public class ShopState {

    public static int state;
}
