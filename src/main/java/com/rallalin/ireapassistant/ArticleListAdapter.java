/*
 * Shows an in-memory list of articles in a list view, one row per article with its code,
 * description, price, stock quantity and status icons. Rows are recycled through convertView, and
 * every visible field is set on each bind, so a reused row keeps nothing from its earlier article.
 * Callers fill the list with addArticles and empty it with clearArticles; each call redraws the
 * list. A tap on a row's inner layout reaches the ArticleClickCallback given to the constructor,
 * through ArticleRowClickListener.
 */
package com.rallalin.ireapassistant;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallalin.ireapassistant.model.Article;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
    private List<Article> articles = new ArrayList<Article>();
    private LayoutInflater inflater;
    private iReapAssistant assistant;
    private Context context;
    /**
     * Package-private so that ArticleRowClickListener can call it when a row is tapped.
     */
    ArticleClickCallback clickCallback;
    private boolean filtered = false;

    public ArticleListAdapter(final Context context, final iReapAssistant assistant, final ArticleClickCallback clickCallback) {
        this.inflater = LayoutInflater.from(context);
        this.assistant = assistant;
        this.context = context;
        this.clickCallback = clickCallback;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an article after clearArticles and
        // addArticles.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final Article a = articles.get(position);
        // A row is inflated only when no recycled view is offered; the code below resets each
        // field either way.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.itemlistpanel, null);
        }

        TextView listItemCode = (TextView)vi.findViewById(R.id.list_itemcode);
        TextView listPrice = (TextView)vi.findViewById(R.id.list_price);
        TextView listDescription = (TextView)vi.findViewById(R.id.list_description);
        TextView normalPrice = (TextView)vi.findViewById(R.id.list_normalprice);
        TextView qty = (TextView)vi.findViewById(R.id.list_qty);
        ImageView trash = (ImageView)vi.findViewById(R.id.imgtrash);
        ImageView suitcase = (ImageView)vi.findViewById(R.id.imgcase);
        LinearLayout normalPriceLayout = (LinearLayout)vi.findViewById(R.id.list_layout_normalprice);

        // The normal price is always filled in; its layout is hidden further down when there is no
        // promotion.
        normalPrice.setText(assistant.getCurrency() + " " + assistant.getMoneyFormat().format(a.getNormalPrice()));
        listItemCode.setText(a.getItemCode());

        LinearLayout ll = (LinearLayout)vi.findViewById(R.id.LinearLayout1);

        // Non-stock articles show no quantity; stocked ones show the formatted quantity in
        // parentheses.
        if (a.isNonStock()) {
            qty.setText("");
        } else {
            qty.setText("(" + assistant.getQuantityFormat().format(a.getQuantity()) + ")");
        }
        // A promo price of exactly zero means no promotion, so the main price is the normal price
        // and the separate normal-price line is hidden; any other value becomes the main price,
        // with the normal price shown beside it.
        if (a.getPromoPrice() == 0) {
            listPrice.setText(assistant.getCurrency() + " " + assistant.getMoneyFormat().format(a.getNormalPrice()));
            normalPriceLayout.setVisibility(View.GONE);
        } else {
            listPrice.setText(assistant.getCurrency() + " " + assistant.getMoneyFormat().format(a.getPromoPrice()));
            normalPriceLayout.setVisibility(View.VISIBLE);
        }
        listDescription.setText(a.getDescription());
        if (a.isDeleted()) {
            trash.setVisibility(View.VISIBLE);
        } else {
            trash.setVisibility(View.GONE);
        }
        if (a.isSets()) {
            Log.d(ArticleListAdapter.class.getName(), "set suitcase visible");
            suitcase.setVisibility(View.VISIBLE);
        } else {
            suitcase.setVisibility(View.GONE);
        }
        // Odd positions get alt_row and even ones get broken_white (0 and 2 plain, 1 and 3
        // alternate); both branches set a colour, so a recycled row takes the stripe of its new
        // position.
        if (position % 2 != 0) {
            vi.setBackgroundColor(context.getResources().getColor(R.color.alt_row));
        } else {
            vi.setBackgroundColor(context.getResources().getColor(R.color.broken_white));
        }
        // A new listener is made on every bind, holding this position's article, so a reused view
        // reports the article it now shows.
        ll.setOnClickListener(new ArticleRowClickListener(ArticleListAdapter.this, a));
        return vi;
    }

    public void clearArticles() {
        articles.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends instead of replacing, so pages loaded in turn build up; call clearArticles first to
     * start over.
     */
    public void addArticles(List<Article> articles) {
        this.articles.addAll(articles);
        notifyDataSetChanged();
    }

    public interface ArticleClickCallback {
        void onArticleClick(Article article);
    }

}
