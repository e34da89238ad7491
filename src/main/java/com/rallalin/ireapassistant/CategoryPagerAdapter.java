package com.rallalin.ireapassistant;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.Category;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.sales.PartnerSalesPanel;

import java.util.List;

import org.json.JSONArray;

/**
 * One page of article tiles per category for the sales cart. With a customer on a price list the
 * page lists the customer's prices (PartnerArticleAdapter), otherwise the articles' own
 * (ArticleGridAdapter); a tap adds the article to the cart.
 */
public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

	private final List<Category> categories;

	public CategoryPagerAdapter(FragmentManager fm, List<Category> categories, PartnerSalesPanel panel) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.categories = categories;
	}

	@Override
	public Fragment getItem(int position) {
		CategoryPage page = new CategoryPage();
		Bundle args = new Bundle();
		args.putString("category", categories.get(position).getName());
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categories.get(position).getName();
	}

	/**
	 * Pages are rebuilt on every change, so their prices follow the cart's customer.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * A page of the pager, a child of the cart fragment.
	 */
	public static class CategoryPage extends Fragment implements PartnerArticleAdapter.PartnerArticleSelectListener {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final PartnerSalesPanel panel = (PartnerSalesPanel) getParentFragment();
			final iReapAssistant app = (iReapAssistant) getActivity().getApplication();
			final GridView grid = new GridView(getActivity());
			Partner partner = panel.sales == null ? null : panel.sales.getPartner();
			Uri.Builder url = Uri.parse(AppUtils2.buildUrl(app.getKeyMasterIp(), "v1/article")).buildUpon();
			final boolean priceList = partner != null && partner.getPriceList() != null;
			if (priceList) {
				url = Uri.parse(AppUtils2.buildUrl(app.getKeyMasterIp(), "v1/article-partner")).buildUpon()
						.appendQueryParameter("partner_id", String.valueOf(partner.getId()));
				grid.setNumColumns(1);
			} else {
				grid.setNumColumns(GridView.AUTO_FIT);
				grid.setColumnWidth((int) (120 * getResources().getDisplayMetrics().density));
			}
			url.appendQueryParameter("category", getArguments().getString("category"));
			Log.d(CategoryPage.class.getName(), "find url: " + url);
			JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url.build().toString(), null,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							if (getActivity() == null)
								return;
							if (priceList) {
								PartnerArticleAdapter adapter = new PartnerArticleAdapter(getActivity(), app, CategoryPage.this);
								adapter.addPartners(app.getGson().<List<ArticlePartner>>fromJson(response.toString(), new TypeToken<List<ArticlePartner>>() { }.getType()));
								grid.setAdapter(adapter);
							} else {
								ArticleGridAdapter adapter = new ArticleGridAdapter(getActivity(), app, panel);
								adapter.addArticles(app.getGson().<List<Article>>fromJson(response.toString(), new TypeToken<List<Article>>() { }.getType()));
								grid.setAdapter(adapter);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(CategoryPage.class.getName(), "error loading articles", error);
						}
					});
			VolleyManager.getInstance().addRequest(request);
			return grid;
		}

		@Override
		public void onPartnerSelected(ArticlePartner partner) {
			((PartnerSalesPanel) getParentFragment()).onPartnerSelected(partner);
		}
	}
}
