// Stand-in for the billing library's BillingProcessor: a plain stand-in that answers unpaid unless a test grants a purchase.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Talks to no store: only grantForTest (a test's own call) makes a product purchased. Callbacks come on the main looper. */
public class BillingProcessor {
    private static final Set<String> granted = ConcurrentHashMap.newKeySet();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile IBillingHandler handler;

    public BillingProcessor(Context context, IBillingHandler handler) {
        this.handler = handler;
    }

    public static void grantForTest(String productId) {
        granted.add(productId);
    }

    public static void resetForTest() {
        granted.clear();
    }

    public void initialize() {
        post(h -> h.onBillingInitialized());
    }

    public boolean isPurchased(String productId) {
        return granted.contains(productId);
    }

    /** Granted: onProductPurchased; otherwise onBillingError(1, null), as when the user cancels. */
    public void purchase(Activity activity, String productId) {
        // Answers at once with no purchase screen, unlike the library, which opens the store's
        // purchase flow.
        if (isPurchased(productId)) post(h -> h.onProductPurchased(productId));
        else post(h -> h.onBillingError(1, null));
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        post(h -> h.onPurchaseHistoryRestored());
        return true;
    }

    /** No store, so no price: null. */
    public String getPriceText(String productId) {
        return null;
    }

    public void release() {
        handler = null;
    }

    private void post(java.util.function.Consumer<IBillingHandler> call) {
        main.post(() -> {
            IBillingHandler h = handler;
            if (h != null) call.accept(h);
        });
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId);

        void onPurchaseHistoryRestored();

        void onBillingError(int code, Throwable error);

        void onBillingInitialized();
    }
}
