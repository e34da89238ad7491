/*
 * Loads articles from the v1/article endpoint, either one by item code or a list by filter. The
 * two loads differ only in query parameter, request type and listener pair. loadArticle expects a
 * JSON object and loadArticles expects a JSON array. Both queue on the shared VolleyManager, set
 * loading, and send the fragment tag to onStatus. The four listeners built in the constructor hold
 * this fragment, clear loading, and report to onArticleLoaded or onArticlesLoaded on the host
 * attached in onAttach.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ErrorInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleFragment extends BaseFragment {
    static final String TAG = "com.rallalin.ireapassistant.net.ArticleFragment";

    /**
     * Null between onDetach and the next onAttach; listeners and load methods check it before
     * calling.
     */
    ArticleCallback listener;

    /**
     * The object listeners serve loadArticle and the array listeners serve loadArticles, so the
     * two calls never share a reply handler.
     */
    Response.Listener<JSONObject> articleListener;
    Response.ErrorListener articleErrorListener;
    Response.Listener<JSONArray> articleListListener;
    Response.ErrorListener articleListErrorListener;

    private String tag;

    public interface ArticleCallback {
        void onArticleLoaded(ErrorInfo errorInfo, Article article);
        void onArticlesLoaded(ErrorInfo errorInfo, List<Article> pages);
        void onStatus(String msg);
    }

    public ArticleFragment() {
        articleListener = new ArticleResponseListener(this);
        articleErrorListener = new ArticleErrorListener(this);
        articleListListener = new ArticleListResponseListener(this);
        articleListErrorListener = new ArticleListErrorListener(this);
    }

    public static ArticleFragment newInstance(String tag) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        Log.d(TAG, "on detach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if no arguments were set; newInstance always sets them, and a missing key yields
        // an empty string.
        tag = getArguments().getString("requestTag", "");
        Log.d(TAG, "tag=" + tag);
    }

    public void loadArticle(String itemCode) {
        Uri uri = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/article"))
                .buildUpon()
                .appendQueryParameter("itemcode", itemCode)
                .build();
        String url = uri.toString();
        Log.d(TAG, "find url: " + url);
        // A JsonObjectRequest fails through articleErrorListener if the server answers with an
        // array instead of an object.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                articleListener,
                articleErrorListener
        );
        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (listener != null) {
            listener.onStatus(getTag());
        }
    }

    public void loadArticles(String filter) {
        Uri uri = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/article"))
                .buildUpon()
                .appendQueryParameter("filter", filter)
                .build();
        String url = uri.toString();
        Log.d(TAG, "find url: " + url);
        // An array reply here goes to articleListListener, which turns it into a List of Article.
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                articleListListener,
                articleListErrorListener);
        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (listener != null) {
            listener.onStatus(getTag());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ArticleCallback makes this cast throw ClassCastException.
        listener = (ArticleCallback) context;
        Log.d(TAG, "on attach");
    }
}
