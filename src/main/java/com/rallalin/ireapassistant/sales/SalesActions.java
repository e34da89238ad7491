/*
 * Callbacks the sales screens use to add lines by price, quantity or partner, check a partner's
 * price, and save, load, remove or cancel sales and holds. Most are keyed by a date or a session
 * id; HoldClearListener calls removeSalesOnDate with a date and the loaded hold's title.
 */
package com.rallalin.ireapassistant.sales;

import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.Hold;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.Sales;

import java.util.Date;

public interface SalesActions {

    void addLineAtPrice(Article article, Date date, double price);

    void addLineWithQuantity(Article article, Date date, int quantity);

    void addLineForPartner(Article article, Date date, Partner partner);

    void loadHold(Hold hold);

    void saveSales(Sales sales, String sessionId);

    void checkPriceForPartner(String article, Partner partner);

    void saveHold(Date date, Hold hold);

    void removeSales(String sessionId);

    void removeSalesForPartner(String sessionId, Partner partner);

    void removeSalesByDate(Date date);

    void removeHold(Date date, Hold hold);

    void removeSalesOnDate(Date date, String sessionId);

    void clearSalesOnDate(Date date, String sessionId);

    void cancelSales(String sessionId);
}
