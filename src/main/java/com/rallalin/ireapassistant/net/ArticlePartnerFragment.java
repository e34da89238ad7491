/*
 * Headless fragment that runs article-partner lookups for its host activity, which onAttach takes
 * as ArticlePartnerCallbacks. Both lookup methods build a GET URL for v1/article-partner with
 * partner_id and itemcode, queue it on the shared Volley queue, set the loading flag and send the
 * fragment tag to onStatus. Errors from fetchArticlePartner reach ArticlePartnerErrorListener2,
 * which reports through onArticlePartnerResult. retrieveArticlePartner attaches a different
 * listener pair, so its replies take a separate path.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.ErrorInfo;

public class ArticlePartnerFragment extends BaseFragment {
    static final String TAG = ArticlePartnerFragment.class.getName();

    /**
     * Set in onAttach and cleared in onDetach; the listeners null-check it because a reply can
     * arrive after the fragment is detached.
     */
    ArticlePartnerCallbacks callbacks;

    /**
     * Read from the arguments in onCreate and used only for logging in this class.
     */
    private String requestTag;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so
     * per-instance settings go through the arguments Bundle set in newInstance.
     */
    public ArticlePartnerFragment() {}

    public static ArticlePartnerFragment newInstance(String tag) {
        ArticlePartnerFragment frag = new ArticlePartnerFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callbacks = null;
        Log.d(TAG, "on detach");
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // getArguments() is null if the fragment was not built through newInstance, which makes
        // this line throw; the empty default covers only a missing key.
        this.requestTag = getArguments().getString("requestTag", "");

        Log.d(TAG, "tag=" + this.requestTag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ArticlePartnerCallbacks.
        this.callbacks = (ArticlePartnerCallbacks) context;
        Log.d(TAG, "on attach");
    }

    public void fetchArticlePartner(String pid, String itemcode) {
        String baseUrl = getApp().getKeyMasterIp();

        String url =
                AppUtils2.buildUrl(baseUrl, "v1/article-partner");
        Uri.Builder b = Uri.parse(url).buildUpon();

        // Uri.Builder encodes each value, so an itemcode such as "A&B" is sent as "A%26B" and is
        // not split into two parameters.
        b.appendQueryParameter("partner_id", pid);
        b.appendQueryParameter("itemcode", itemcode);

        url = b.build().toString();

        Log.d(TAG, "find url: " + url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new ArticlePartnerResponseListener(this),
                new ArticlePartnerErrorListener2(this));

        VolleyManager.getInstance().addRequest(req);
        // This flag is cleared by setLoading(false) at the start of ArticlePartnerErrorListener2.
        setLoading(true);

        if (callbacks != null) {
            // getTag() is the tag the fragment was added under, which can differ from requestTag.
            callbacks.onStatus(getTag());
        }
    }

    /**
     * Sends the same URL as fetchArticlePartner but attaches ArticlePartnerFetchResponseListener
     * and ArticlePartnerErrorListener, so ArticlePartnerErrorListener2's 404 handling does not
     * apply to these replies.
     */
    public void retrieveArticlePartner(String pid, String itemcode) {
        String baseUrl = getApp().getKeyMasterIp();

        String url =
                AppUtils2.buildUrl(baseUrl,"v1/article-partner");
        Uri.Builder b = Uri.parse(url).buildUpon();

        b.appendQueryParameter("partner_id", pid);
        b.appendQueryParameter("itemcode", itemcode);

        url = b.build().toString();

        Log.d(TAG, "find url: " + url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new ArticlePartnerFetchResponseListener(this),
                new ArticlePartnerErrorListener(this));

        VolleyManager.getInstance().addRequest(req);
        setLoading(true);

        if (callbacks != null) {
            callbacks.onStatus(getTag());
        }
    }

    /**
     * Each result method takes the ErrorInfo first and the data second. As the 404 path shows,
     * both may be null at once.
     */
    public interface ArticlePartnerCallbacks {
        public void onArticlePartnerResult(ErrorInfo status, ArticlePartner result);

        void onStatus(String message);

        void onArticlePartnerFetched(ErrorInfo info, ArticlePartner result);

        void onArticlePartnerUpdated(ErrorInfo info, ArticlePartner result);
    }
}
