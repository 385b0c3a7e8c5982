/*
 * Fetches the featured article for the current locale and turns its page metadata into a
 * FeatureArticle with a date, title, description and image. fetchFeaturedArticle loads the page in
 * an invisible WebView with JavaScript enabled. When the page finishes loading, a script sends the
 * whole document markup back through the JSBridge interface. JSHtmlInterface.showHTML parses that
 * markup on a background thread and picks out the Open Graph image, title, description and
 * published time. It then has Glide load the image at the carousel size, and only delivers the
 * article to the listener once the bitmap is ready.
 */
package com.norvelin.skysafari;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norvelin.skysafari.scope.SuggestedWidthDelegate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FeatureArticle {

    /**
     * Main class event listeners
     */
    public interface OnFeaturedArticleProcessedListener {
        void OnProcessed(FeatureArticle featuredArticle);
    }

    /**
     * The object exposed to page JavaScript. It holds the width source and the listener for a
     * single fetch.
     */
    private static class JSHtmlInterface {
        OnFeaturedArticleProcessedListener listener;
        SuggestedWidthDelegate suggestedWidthDelegate;


        public JSHtmlInterface(SuggestedWidthDelegate suggestedWidthDelegate, OnFeaturedArticleProcessedListener listener) {
            this.listener = listener;
            this.suggestedWidthDelegate = suggestedWidthDelegate;
        }

        /**
         * Called from the page's JavaScript with the full HTML. The parsing runs on its own
         * single-thread executor, so the JavaScript call returns immediately.
         */
        @JavascriptInterface
        public void showHTML(String html) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Document doc = Jsoup.parse(html);
                    Elements mlist = doc.select("meta");
                    String img = "";
                    String title = "";
                    String desc = "";
                    String date = "";
                    // An empty string means that field has not been found yet. A later matching
                    // meta tag overwrites an earlier one until all four fields are non-empty, at
                    // which point the scan stops.
                    for (Element m : mlist) {
                        if (m.attr("property").equals("og:image")) {
                            img = m.attr("content");
                        } else if (m.attr("property").equals("og:title")) {
                            title = m.attr("content");
                        } else if (m.attr("property").equals("og:description")) {
                            desc = m.attr("content");
                        } else if (m.attr("property").equals("article:published_time")) {
                            date = m.attr("content");
                        }
                        if (!img.equals("") && !title.equals("") && !desc.equals("") && !date.equals("")) {
                            break;
                        }
                    }

                    // The image is requested at the suggested carousel width and the fixed
                    // row-image height, and is center-cropped to that box.
                    int carouselImageWidth = suggestedWidthDelegate.getSuggestedWidth();
                    int carouselImageHeight = (int) SkySafariActivity.currentInstance.getResources().getDimension(R.dimen.tonight_custom_row_image_height);
                    // The article starts without a bitmap. The raw published time goes through
                    // formatDate in the constructor.
                    FeatureArticle thisItem = new FeatureArticle(null, date, title, desc);
                    Glide.with(SkySafariActivity.currentInstance).asBitmap().load(img).centerCrop()
                            .into(new CustomTarget<Bitmap>(carouselImageWidth, carouselImageHeight) {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // The listener is called only from here, so an article is
                                    // delivered only after its image has loaded. An empty or
                                    // unloadable image URL produces no callback.
                                    thisItem.setImgBitmap(resource);
                                    listener.OnProcessed(thisItem);
                                }
                            });
                }
            });
            // shutdown still lets the one submitted task run to completion, then lets the
            // executor's thread end.
            executor.shutdown();
        }
    }

    private static final String TAG = "FeatureArticle";
    /** The articles' site; a setting (system property skysafari.articles.baseURL) pointing at this machine. */
    public static String ARTICLES_ROOT_PATH = System.getProperty("skysafari.articles.baseURL", "http://127.0.0.1:8080/articles");
    private String FEATURED_ARTICLE = "";
    private String FEATURED_ARTICLE_LIST = "";
    private final String DATE_FORMAT = "MMM d, yyyy";
    private String desc;
    private String title;
    private Bitmap imgBitmap;
    private String date;

    public FeatureArticle(Bitmap imgBitmap, String date, String title, String desc) {
        this.imgBitmap = imgBitmap;
        this.date = formatDate(date);
        this.title = title;
        this.desc = desc;
    }

    /**
     * Returns true as soon as the load has started, not when the article is ready. The result
     * arrives later through the listener. It returns false only if creating or configuring the
     * WebView throws.
     */
    public static boolean fetchFeaturedArticle(Activity activity, SuggestedWidthDelegate delegate, OnFeaturedArticleProcessedListener listener) {
        try {
            WebView browser = new WebView(activity);
            browser.setVisibility(View.INVISIBLE);
            WebSettings webSettings = browser.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The name "JSBridge" must match window.JSBridge in the script injected in
            // onPageFinished.
            browser.addJavascriptInterface(new JSHtmlInterface(delegate, listener), "JSBridge");
            browser.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Wraps the document's inner HTML back in html tags and passes it to showHTML
                    // as a single string.
                    browser.loadUrl("javascript:window.JSBridge.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });
            browser.loadUrl(FeatureArticle.localizedFeaturedArticleURL());
            return true;
        } catch (Exception err) {
            Log.d(TAG, "Error loading featured article: " + err);
            return false;
        }
    }

    /**
     * Reads a year-month-day prefix of the published time and rewrites it as an abbreviated month,
     * day and year. DateFormat.parse reads from the start of the string and ignores trailing text,
     * such as a time part. Text that cannot be parsed, including an empty string, becomes "".
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(String date) {

        try {
            Date date1 = new SimpleDateFormat("yyyy-M-dd").parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
            return formatter.format(date1);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Both URLs are built from ARTICLES_ROOT_PATH plus a per-locale directory. They differ only in
     * the index page versus the featured page.
     */
    static String localizedFeaturedArticleListURL() {
        return String.format("%s/feature-articles/%s/index.html", ARTICLES_ROOT_PATH, Utility.resourceDirForLocale());
    }

    static String localizedFeaturedArticleURL() {
        return String.format("%s/feature-articles/%s/featured.html", ARTICLES_ROOT_PATH, Utility.resourceDirForLocale());
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike the constructor, the setter stores the date as given, without reformatting it.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImgBitmap(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
