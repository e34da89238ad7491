/*
 * Edits the sales order held by the app object, and every change goes to that object. Articles
 * arrive by two paths that finish later. An item code is fetched through the
 * ArticlePartnerFragment, and an article found for this customer ends in setArticlePartner. An
 * article picked in the lookup dialog is held as pending while the host is asked for its price and
 * discount, and it ends in setPriceListDetail. The quantity typed beforehand is kept for whichever
 * answer arrives, and each added line gets its quantity discount before the totals are
 * recalculated and the screen is redrawn.
 */
package orderentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallalin.ireapassistant.ArticleLookupDialog;
import com.rallalin.ireapassistant.ArticlePickListener;
import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PriceListDetail;
import com.rallalin.ireapassistant.model.SalesOrder;
import com.rallalin.ireapassistant.model.SalesOrderLine;
import com.rallalin.ireapassistant.net.ArticlePartnerFragment;
import com.rallalin.ireapassistant.partner.CustomerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the app's current sales order: a customer chosen from the customer list, articles by
 * item code or from the article lookup (each line at the customer's price-list price with its
 * quantity discount), the lines and totals, and the save of an order with a customer and lines,
 * which the host activity carries out.
 */
public class SalesOrderAddFragment extends Fragment implements View.OnClickListener, ArticlePickListener {

    private iReapAssistant app;
    private OrderEntryListener listener;
    /**
     * Taken from the app when the view is created; every edit below goes to this object.
     */
    private SalesOrder order;
    /**
     * Set when the lookup picks an article and consumed by setPriceListDetail, which then clears
     * it.
     */
    private Article pendingArticle;
    /**
     * Quantity for the next added line. It starts at 1, and readQuantity replaces it before each
     * fetch or lookup; until then it keeps its last value.
     */
    private double pendingQuantity = 1;
    private TextView customerView, totalView;
    private EditText itemCodeInput, quantityInput;
    private ArrayAdapter<String> linesAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OrderEntryListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sales_order_add, container, false);
        app = (iReapAssistant) getActivity().getApplication();
        order = app.getSalesOrder();
        ((TextView) view.findViewById(R.id.order_add_docnum)).setText(order.getDocNum());
        customerView = view.findViewById(R.id.order_add_customer);
        totalView = view.findViewById(R.id.order_add_total);
        itemCodeInput = view.findViewById(R.id.order_add_itemcode);
        quantityInput = view.findViewById(R.id.order_add_quantity);
        linesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.order_add_lines)).setAdapter(linesAdapter);
        view.findViewById(R.id.button_order_customer).setOnClickListener(this);
        view.findViewById(R.id.button_order_add_item).setOnClickListener(this);
        view.findViewById(R.id.button_order_lookup).setOnClickListener(this);
        view.findViewById(R.id.button_order_save).setOnClickListener(this);
        refresh();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_order_customer) {
            Intent customerIntent = new Intent(getActivity(), CustomerActivity.class);
            customerIntent.putExtra("lookup", true);
            // Request code 1 is matched in onActivityResult to take the chosen customer.
            startActivityForResult(customerIntent, 1);
        } else if (v.getId() == R.id.button_order_add_item) {
            // the customer's prices come from v1/article-partner, which needs the customer
            String code = itemCodeInput.getText().toString().trim();
            if (order.getPartner() == null)
                DialogUtils.showMessage(getString(R.string.msg_partner_not_null), getActivity());
            else if (!code.isEmpty() && readQuantity()) {
                ArticlePartnerFragment f = (ArticlePartnerFragment) getParentFragmentManager().findFragmentByTag("ArticlePartnerFragment");
                // If a fetch is already running, this tap does nothing and shows no message.
                if (f != null && !f.isLoading())
                    f.fetchArticlePartner(String.valueOf(order.getPartner().getId()), code);
            }
        } else if (v.getId() == R.id.button_order_lookup) {
            // The quantity is read first, so pendingQuantity holds it when an article is picked.
            if (readQuantity())
                new ArticleLookupDialog(getActivity(), app, true, true, this, order.getPartner()).show();
        } else if (v.getId() == R.id.button_order_save) {
            // as the cart, an order needs its customer and at least one line
            if (order.getPartner() == null)
                DialogUtils.showMessage(getString(R.string.msg_partner_not_null), getActivity());
            else if (order.getLines().isEmpty())
                DialogUtils.showMessage(getString(R.string.error_nosalesline), getActivity());
            else
                listener.onSaveOrder(order);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK with a "partner" extra leaves the order unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("partner")) {
            order.setPartner((Partner) data.getParcelableExtra("partner"));
            // Only the screen is redrawn, so lines already added keep the prices they got for the
            // earlier customer.
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onArticleSelected(Article article) {
        // price list and quantity discount of the article for this customer and day
        pendingArticle = article;
        // The line is added only when the answer reaches setPriceListDetail, at pendingQuantity.
        listener.onTabletDiscountRequested(article, order.getDocDate(), order.getPartner());
    }

    @Override
    public void onPartnerSelected(ArticlePartner articlePartner) {
        setArticlePartner(articlePartner);
    }

    /** An article found by item code or picked for the customer; null when no article has that code. */
    public void setArticlePartner(ArticlePartner articlePartner) {
        if (articlePartner == null) {
            DialogUtils.showMessage(getString(R.string.error_article_notfound), getActivity());
            return;
        }
        // The code field is cleared only on success, so a mistyped code stays in place to be
        // corrected.
        itemCodeInput.setText("");
        addItem(articlePartner.getDiscountByQty(), articlePartner.getArticle(), pendingQuantity, articlePartner.getPriceListDetail());
    }

    public void setPriceListDetail(PriceListDetail detail, DiscountByQty discount, List<DiscountByQtyLine> lines) {
        // With no pending article nothing is added. Clearing it afterwards stops a second answer
        // from adding a duplicate line.
        if (pendingArticle != null)
            addItem(discount, pendingArticle, pendingQuantity, detail);
        pendingArticle = null;
    }

    /** Adds a line at the price-list price when there is one, otherwise at the article's price. */
    public void addItem(DiscountByQty discount, Article article, double quantity, PriceListDetail detail) {
        if (detail != null)
            order.addLine(article, quantity, detail.getNormalPrice(), "", 0, detail.getHeader(), 0, 0);
        else
            order.addLine(article, quantity, article.getNormalPrice(), "", 0, null, 0, 0);
        // The new line is always the last one, so its index is the size minus one.
        updateItemDiscount(discount, order.getLines().size() - 1);
    }

    /** Applies the first quantity tier whose minimum the line's quantity meets. */
    public void updateItemDiscount(DiscountByQty discount, int position) {
        SalesOrderLine line = order.getLines().get(position);
        if (discount != null && discount.getLines() != null) {
            // Tiers are tried in list order and the loop stops at the first one that is met. So if
            // the tiers are listed from the highest minimum down, the largest matching tier wins.
            for (DiscountByQtyLine tier : discount.getLines()) {
                if (tier.getMinQty() <= line.getQuantity()) {
                    // A nonzero percentage takes precedence over a fixed amount, and either gives
                    // the discount per unit, which is multiplied by the quantity below. For
                    // example, price 10, quantity 5 and a tier with minimum 3 at 10 percent give 1
                    // per unit and a line discount of 5. At 0 percent with amount 2, the line
                    // discount is 10.
                    double disc = tier.getDiscountPercentage() != 0
                            ? line.getPrice() * tier.getDiscountPercentage() / 100 : tier.getDiscountAmount();
                    line.setDiscountLineType("Q");
                    line.setDiscountVersion(discount.getVersion());
                    line.setDiscount(line.getQuantity() * disc);
                    break;
                }
            }
        }
        // Runs even when no tier matched, so the totals always include the added line.
        order.recalculate();
        refresh();
    }

    private boolean readQuantity() {
        try {
            // When parsing throws, pendingQuantity keeps its previous value and the caller stops
            // after the message.
            pendingQuantity = app.parseQuantity(quantityInput.getText().toString());
            return true;
        } catch (Exception e) {
            DialogUtils.showMessage(getString(R.string.error_qtyformat), getActivity());
            return false;
        }
    }

    private void refresh() {
        customerView.setText(order.getPartner() == null ? getString(R.string.text_choose_customer) : order.getPartner().getName());
        // The list is rebuilt from the order each time rather than appended to, so it always
        // matches the order's lines.
        linesAdapter.clear();
        for (SalesOrderLine line : order.getLines()) {
            linesAdapter.add(line.getArticle().getDescription() + "  " + app.getQuantityFormat().format(line.getQuantity())
                    + " x " + app.getMoneyFormat().format(line.getPrice()) + " = " + app.getMoneyFormat().format(line.getAmount()));
        }
        // Total quantity and total amount share one view, separated by two spaces.
        totalView.setText(app.getQuantityFormat().format(order.getTotalQuantity()) + "  " + app.getMoneyFormat().format(order.getTotalAmount()));
    }
}
