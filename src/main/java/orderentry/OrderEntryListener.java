/*
 * Callbacks that the order entry fragment calls on its host activity, which it takes from the
 * context it is attached to.
 */
package orderentry;

import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PriceListDetail;
import com.rallalin.ireapassistant.model.SalesOrder;

import java.util.Date;

/**
 * The requests that the order entry passes to its host activity: prices and discounts to load, a
 * customer action, and the save.
 */
public interface OrderEntryListener {
    /**
     * Called only after the fragment has checked that the order has a customer and at least one
     * line.
     */
    void onSaveOrder(SalesOrder order);

    void onPartnerAction(String action, Partner partner);

    void onDiscountByDayRequested(Article article, Date minDate, int day);

    /**
     * Sent when an article is picked in the lookup, with the order's date and customer.
     */
    void onTabletDiscountRequested(Article article, Date minDate, Partner partner);

    void onDiscountByQtyRequested(Article article, Date minDate, double quantity, PriceListDetail priceListDetail);
}
