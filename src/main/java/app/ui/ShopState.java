package app.ui;

/**
 * Whether the refill branch of purchaseItem is active (the dialog step is MenuState.subPhase).
 */
public class ShopState {

    public static boolean active;
}
