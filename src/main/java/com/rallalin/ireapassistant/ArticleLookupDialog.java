/*
 * Dialog for finding articles on the server: the user narrows the search by category spinner and
 * filter text, and loadPage fetches one page of JSON results through Volley. When a partner with a
 * price list is given, requests go to the partner article endpoint and the list shows the partner
 * adapter; otherwise the plain article endpoint and the article adapter are used. Listener objects
 * built in initialize are handed this dialog and installed for typing, buttons, spinner changes
 * and scrolling. Picking an entry dismisses the dialog and forwards the choice to the
 * ArticlePickListener.
 */
package com.rallalin.ireapassistant;

import com.google.gson.Gson;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.Category;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class ArticleLookupDialog extends Dialog implements ArticleListAdapter.ArticleClickCallback, PartnerArticleAdapter.PartnerArticleSelectListener
{
	/**
	 * Requests the category list again each time the dialog is shown; the request is asynchronous,
	 * so the dialog appears before the categories arrive.
	 */
	@Override
	public void show() 
	{
		android.util.Log.d(ArticleLookupDialog.class.getName(), "fetch data");
		if (categoryAdapter != null)
			categoryAdapter.loadCategories();
		super.show();
	}

	private Spinner categorySpinner;
	private CategorySpinnerAdapter categoryAdapter;
	private Button clearButton;
	private Button findButton;
    private ProgressBar progressBar;
	private ArticlePickListener listener;
	private List<Article> articles = new ArrayList<Article>();
	/**
	 * Set by showLoading, which loadPage calls after queuing each request, and cleared by
	 * hideLoading.
	 */
	boolean loading = false;
	iReapAssistant assistant;
	ArticleListAdapter articleAdapter;
	PartnerArticleAdapter partnerArticleAdapter;
	EndlessScrollListener scrollListener;
	Partner partner;
	private boolean selectable = false;
	private boolean closeOnSelect = false;
	
	EditText filterEditText;
	private ListView articleListView;
	private Date lastFetchDate = new Date();
	long filterDelayMs = 1000;
	long lastFilterTimeMs = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
	 * runnables posted to it run on that thread.
	 */
	Handler uiHandler = new Handler();
	Runnable fetchRunnable = new SearchDelayRunnable(this);
	
	/**
	 * Builds the whole view at once; a null partner, or one without a price list, selects plain
	 * article mode.
	 */
	public ArticleLookupDialog(		
		Context context, 
		iReapAssistant assistant, 
		boolean selectable, 
		boolean closeOnSelect, 
		ArticlePickListener listener,
		Partner partner)
	{
		super(context);
		initialize(context, assistant, selectable, closeOnSelect, listener, partner);
	}
	
	private void initialize(
		Context context,
		iReapAssistant assistant,
		boolean selectable, 
		boolean closeOnSelect,
		ArticlePickListener listener,
		Partner partner)
	{
		this.assistant = assistant;
		this.partner = partner;
		this.selectable = selectable;
		this.closeOnSelect = closeOnSelect;
		this.listener = listener;
		// The content view must be set before every findViewById below, which would otherwise
		// return null.
		setContentView(R.layout.articlelist);
		setTitle(R.string.title_article_lookup);
		
		// category spinner
		categorySpinner = (Spinner)findViewById(R.id.spinner1);
		// The spinner adapter starts with a single placeholder entry at position 0.
		categoryAdapter = new CategorySpinnerAdapter(context, android.R.layout.simple_spinner_item);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
		
		// article list
		articleListView = (ListView)findViewById(android.R.id.list);
		TextView emptyView = (TextView)findViewById(R.id.empty);
		emptyView.setText(R.string.text_nodata);
		// Child views in rows take no focus, so the list handles row selection itself, with at
		// most one row checked.
		articleListView.setItemsCanFocus(false);
		articleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);		
		articleListView.setEmptyView(emptyView);
		// Picks reach this dialog through the adapters' callbacks (onArticleClick and
		// onPartnerSelected), not through this item listener.
		articleListView.setOnItemClickListener(new ItemClickNoOpListener(this));

		scrollListener = new PageTurnListener(this);
		articleListView.setOnScrollListener(scrollListener);

		// Both adapters are built but only one is attached, and loadPage repeats the same partner
		// and price-list test to pick its endpoint, so requests match the adapter that is shown.
		articleAdapter = new ArticleListAdapter(context, assistant, this);
		partnerArticleAdapter = new PartnerArticleAdapter(context, assistant, this);
		if (partner != null && partner.getPriceList() != null)
			articleListView.setAdapter(partnerArticleAdapter);
		else
			articleListView.setAdapter(articleAdapter);
		
		
		filterEditText = (EditText)findViewById(R.id.list_filter);
		filterEditText.setOnEditorActionListener(new SearchEditorActionListener(this, context));
		filterEditText.addTextChangedListener(new SearchTextWatcher(this));
		clearButton = (Button)findViewById(R.id.button_clear);
		clearButton.setOnClickListener(new ClearClickListener(this));
		findButton = (Button)findViewById(R.id.button_find);
		findButton.setOnClickListener(new SearchButtonClickListener(this, context));
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
	}


	public void showLoading()
	{
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears the loading flag and takes the progress bar out of the layout (GONE, not INVISIBLE).
	 */
	public void hideLoading()
	{
		loading = false;
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Spinner adapter over its own categories list rather than the storage inside ArrayAdapter:
	 * getCount and getItem are overridden, so items added through ArrayAdapter's add would not be
	 * shown. It starts with one "Loading ..." entry, and loadCategories requests the server list,
	 * which is handled by listeners that are given this adapter.
	 */
	public class CategorySpinnerAdapter extends ArrayAdapter<Category>
	{

		List<Category> categories = new ArrayList<Category>();
		final ArticleLookupDialog dialog = ArticleLookupDialog.this;
		/**
		 * Built from the localized "all" string; the constructor does not put it in the list.
		 */
		Category allCategory;
		private LayoutInflater inflater;
		/**
		 * Layout for the closed spinner; drop-down rows use R.layout.spinneritem instead.
		 */
		private int itemLayoutRes;
		
		public CategorySpinnerAdapter(Context context, int itemLayoutRes) 	
		{
			super(context, itemLayoutRes);
			Category loading = new Category();
			loading.setName("Loading ...");
			categories.add(loading);
			inflater = LayoutInflater.from(context);
			this.itemLayoutRes = itemLayoutRes;
			this.allCategory = new Category(context.getString(R.string.text_all));
		}

		@Override
		public int getCount() 
		{
			return categories.size();
		}

		@Override
		public Category getItem(int i) 
		{
			return categories.get(i);
		}

		@Override
		public long getItemId(int i) 
		{
		
			return (long)i;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
			// Drop-down rows are inflated each time, and the layout root is cast to TextView, so
			// the root of spinneritem must be a TextView.
			Category device = getItem(position);
			TextView text = (TextView)inflater.inflate(R.layout.spinneritem,null);
			text.setText(device.getName());
			return text;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Category device = getItem(position);
			// The closed view is reused when possible; its text must sit in android.R.id.text1, as
			// it does in the simple_spinner_item layout passed by the dialog.
			if (convertView == null)
			{
				convertView = inflater.inflate(itemLayoutRes,null);
			}
			TextView textview = (TextView)convertView.findViewById(android.R.id.text1);
			textview.setText(device.getName());
			return convertView;
		}
		
		
		/**
		 * Field initializers run before the rest of the constructor body, so both listeners exist
		 * before loadCategories can be called.
		 */
		Response.Listener<JSONArray> successListener = 
			new CategoryResponseListener(CategorySpinnerAdapter.this);
		
		Response.ErrorListener errorListener = 
			new RefreshErrorListener(CategorySpinnerAdapter.this);
		
		public void loadCategories()
		{
			// The key master address plus v1/category; the Uri round trip adds no query
			// parameters.
			String url = 
				Uri.parse(AppUtils2.buildUrl(assistant.getKeyMasterIp(), "v1/category")).buildUpon()
				.build().toString();
			
			android.util.Log.d(CategorySpinnerAdapter.class.getName(),"find url: " + url);
			JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET, url, null, successListener, errorListener);
			// Queued on the shared Volley queue; the result comes later to successListener or
			// errorListener.
			VolleyManager.getInstance().addRequest(getRequest);
		}
	}


	/**
	 * Builds a GET URL from the mode (partner price list or plain), the selected category and the
	 * filter text, queues the request, then marks the dialog as loading. The page number is passed
	 * through unchanged. Example: plain mode, category at position 2 named Drinks, filter cola,
	 * page 3 gives v1/article?category=Drinks&page=3&filter=cola.
	 */
	public void loadPage(final int page)
	{
		// This is the same test as in initialize, so the response matches the adapter on the list.
		if(partner != null && partner.getPriceList() != null) {
			String url;
			// Position 0 means no category, so no category parameter is sent; at first that slot
			// holds the "Loading ..." placeholder.
			if (categorySpinner.getSelectedItemPosition() == 0)
			{
				// The filter counts as empty after trimming, but a non-empty filter is sent
				// untrimmed, for example " cola " with its spaces.
				if (filterEditText.getText().toString().trim().isEmpty())
				{
					url = Uri.parse(AppUtils2.buildUrl(assistant.getKeyMasterIp(), "v1/article-partner")).buildUpon()
							.appendQueryParameter("partner_id", String.valueOf(partner.getId()))
							.appendQueryParameter("page", String.valueOf(page))
							.build().toString();
				}
				else
				{
					url =  Uri.parse(AppUtils2.buildUrl(assistant.getKeyMasterIp(), "v1/article-partner")).buildUpon()
							.appendQueryParameter("partner_id", String.valueOf(partner.getId()))
							.appendQueryParameter("page", String.valueOf(page))
							.appendQueryParameter("filter", filterEditText.getText().toString())
							.build().toString();
				}
			}
			else
			{
				// The category is sent by name, not by id.
				Category category = categoryAdapter.getItem(categorySpinner.getSelectedItemPosition());
				if (filterEditText.getText().toString().trim().isEmpty())
				{
					url = Uri.parse(AppUtils2.buildUrl(assistant.getKeyMasterIp(), "v1/article-partner")).buildUpon()
							.appendQueryParameter("partner_id", String.valueOf(partner.getId()))
							.appendQueryParameter("category", category.getName())
							.appendQueryParameter("page", String.valueOf(page))
							.build().toString();
				}
				else
				{
					url = Uri.parse(AppUtils2.buildUrl(assistant.getKeyMasterIp(), "v1/article-partner")).buildUpon()
							.appendQueryParameter("partner_id", String.valueOf(partner.getId()))
							.appendQueryParameter("category", category.getName())
							.appendQueryParameter("page", String.valueOf(page))
							.appendQueryParameter("filter", filterEditText.getText().toString())
							.build().toString();
				}
			}
			android.util.Log.d(ArticleLookupDialog.class.getName(),"get article url: " + url);
			// Partner results go to ArticlePartnerResponseListener2 and failures go to
			// ServerErrorListener, and both are given this dialog.
			JsonArrayRequest getPartner = new JsonArrayRequest(Request.Method.GET, url, null,
					new ArticlePartnerResponseListener2(this), new ServerErrorListener(this));
			VolleyManager.getInstance().addRequest(getPartner);
			// Loading is flagged only after the request is queued.
			this.showLoading();
		}
		else
		{
			String url;
			// Plain mode uses the same position and filter rules, but with the v1/article endpoint
			// and its own response and error listeners.
			if (categorySpinner.getSelectedItemPosition() == 0)
			{
				if (filterEditText.getText().toString().trim().isEmpty())
				{
					url =
						Uri.parse(AppUtils2.buildUrl(assistant.getKeyMasterIp(), "v1/article")).buildUpon()
						.appendQueryParameter("page", String.valueOf(page))
						.build().toString();
				}
				else
				{
					url = 
						Uri.parse(AppUtils2.buildUrl(assistant.getKeyMasterIp(), "v1/article")).buildUpon()
						.appendQueryParameter("page", String.valueOf(page))
						.appendQueryParameter("filter", filterEditText.getText().toString())
						.build().toString();
				}
			}
			else
			{
				Category category = categoryAdapter.getItem(categorySpinner.getSelectedItemPosition());
				if (filterEditText.getText().toString().trim().isEmpty())
				{
					url = Uri.parse(AppUtils2.buildUrl(assistant.getKeyMasterIp(), "v1/article")).buildUpon()
							.appendQueryParameter("category", category.getName())
							.appendQueryParameter("page", String.valueOf(page))
							.build().toString();
				}
				else
				{
					url = 
						Uri.parse(AppUtils2.buildUrl(assistant.getKeyMasterIp(), "v1/article")).buildUpon()
						.appendQueryParameter("category", category.getName())
						.appendQueryParameter("page", String.valueOf(page))
						.appendQueryParameter("filter", filterEditText.getText().toString()).build().toString();
				}
			}
			android.util.Log.d(ArticleLookupDialog.class.getName(),"get article url: " + url);
			JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET, url, null,
					new ArticleListResponseListener(this), new FetchErrorListener(this));
			VolleyManager.getInstance().addRequest(getRequest);
			this.showLoading();
		}
	}
	
	
	/**
	 * Dismisses first and then reports; the pick listener is called with no null check, so one
	 * must be supplied whenever entries can be picked.
	 */
	@Override
	public void onArticleClick(Article article) 
	{
		this.dismiss();
		listener.onArticleSelected(article);
	}

	@Override
	public void onPartnerSelected(ArticlePartner partner) {
		this.dismiss();
		listener.onPartnerSelected(partner);
	}

	/**
	 * Turns a Volley failure into an ErrorInfo. With an HTTP response, the body is parsed as
	 * ErrorInfo JSON; if that fails or gives null, it builds code 1 with Volley's message, or
	 * "error parsing message" when there is none. With no response at all it returns code 0 and
	 * "network error". It never returns null.
	 */
	protected ErrorInfo parseError(VolleyError error) 
	{
		Gson gson= assistant.getGson();
		if (error.networkResponse != null)
		{
			int statusCode = error.networkResponse.statusCode;
			android.util.Log.e(ArticleLookupDialog.class.getName(), "status code: " + statusCode);
			// The body bytes are decoded with the platform default charset.
			String errJson = new String(error.networkResponse.data);
			android.util.Log.e(ArticleLookupDialog.class.getName(), "errJson: " + errJson);
			ErrorInfo errorInfo ;
			try
			{
				errorInfo = gson.fromJson(errJson, ErrorInfo.class);				
				// Gson gives null for an empty body; throwing here sends that case into the
				// fallback below.
				if (errorInfo == null)
					throw new IllegalStateException("empty error body");
			}
			catch (Exception e)
			{
				android.util.Log.e(ArticleLookupDialog.class.getName(), "error parsing json string: " +  errJson);
				errorInfo = new ErrorInfo();
				errorInfo.setCode(1);
				errorInfo.setUrl("");
				if(error.getMessage() != null)
				{
					errorInfo.setExceptionMessage(error.getMessage());
					errorInfo.setInternalMessage(error.getMessage());
				}
				else
				{
					errorInfo.setExceptionMessage("error parsing message");
					errorInfo.setInternalMessage("error parsing message");
				}
			}
			return errorInfo;
		}
		else 
		{
			ErrorInfo errorInfo = new ErrorInfo();
			errorInfo.setCode(0);
			errorInfo.setUrl("");
			errorInfo.setExceptionMessage("network error");
			errorInfo.setInternalMessage("network error");
			return errorInfo;
		}
	}


}
