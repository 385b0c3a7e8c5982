/*
 * Shows the featured-article row of the Tonight list, with a loading state while no article is
 * available. bind shows the premium badge only to non-premium users. It then either shows the
 * spinner and blanks the image and texts, or hides the spinner and fills them from the article.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public class TonightListRowFeatureArticleVH extends TonightListRowBaseVH {
    public final LinearLayout featureArticleContainer;
    public final CircularProgressIndicator progressIndicator;
    public final FrameLayout featureArticleImageContainer;
    public final SSShapeableImageView articleImage;
    public final View premiumBadgeContainer;
    public final SSTextView articleDateText;
    public final SSTextView articleTitleText;
    public final SSTextView articleDescriptionText;

    public TonightListRowFeatureArticleVH(View itemView){
        super(itemView);
        featureArticleContainer = itemView.findViewById(R.id.tonightListRow_feature_article_container);
        progressIndicator = itemView.findViewById(R.id.tonightListRow_feature_article_progressIndicator);
        featureArticleImageContainer = itemView.findViewById(R.id.tonightList_feature_image_frame);
        articleImage = itemView.findViewById(R.id.tonightListRow_feature_article_image);
        premiumBadgeContainer = itemView.findViewById(R.id.tonightListRow_feature_article_premium);
        articleDateText = itemView.findViewById(R.id.tonightListRow_feature_article_date);
        articleTitleText = itemView.findViewById(R.id.tonightListRow_feature_article_title);
        articleDescriptionText = itemView.findViewById(R.id.tonightListRow_feature_article_desc);
    }

    public int getLayoutRes() {
        return R.layout.tonight_list_feature_article;
    }

    public void bind(TonightAtAGlanceFragment.TonightInfo data, Context ctx) {
        // Set on every bind, before the null check, so the badge is correct in both the loading
        // and the loaded state.
        premiumBadgeContainer.setVisibility(SkySafariActivity.isPremium() ? View.GONE : View.VISIBLE);
        // A null article is shown as loading. The texts are cleared because RecyclerView reuses
        // holders, and a holder would otherwise keep an earlier article's text.
        if(data.featureArticleObj == null) {
            this.progressIndicator.setVisibility(View.VISIBLE);
            this.articleImage.setVisibility(View.GONE);
            this.articleDateText.setText("");
            this.articleTitleText.setText("");
            this.articleDescriptionText.setText("");
        } else {
            this.progressIndicator.setVisibility(View.GONE);
            this.articleImage.setVisibility(View.VISIBLE);
            // The bitmap is only ever set here, so in the loading state an earlier image may
            // remain on the view, hidden.
            this.articleImage.setImageBitmap(data.featureArticleObj.getImgBitmap());
            this.articleDateText.setText(data.featureArticleObj.getDate());
            this.articleTitleText.setText(data.featureArticleObj.getTitle());
            this.articleDescriptionText.setText(data.featureArticleObj.getDesc());
        }
    }
}
