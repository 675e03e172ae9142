/*
 * Builds the common frame of a preference screen shown in an alert dialog. At the top is a title
 * bar whose button closes the dialog, in the middle a scrollable vertical contentLayout for
 * subclasses to fill, and at the bottom a bar with two logos that open URLs from
 * UserContextProperties. The three parts sit in a RelativeLayout and are placed relative to one
 * another through view ids. The whole view slides in from the right over 250 ms, and subclasses
 * supply the title through getTitle and use dp for sizes.
 */
package com.dorrizo.usercontext.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.bitmaps.ResourceIcons;

public abstract class BasePreferenceView extends RelativeLayout {
    private final ResourceIcons imageProvider;
    protected final LinearLayout contentLayout;
    private Activity activity;

    public BasePreferenceView(final Activity activity, AlertDialog dialog) {
        super(activity);

        this.activity = activity;
        // The properties field has no initializer, so this assignment is not overwritten when
        // field initialization runs, and the logo click listeners read it later.
        properties = new UserContextProperties(activity);

        this.imageProvider = new ResourceIcons(activity);

        this.setBackgroundColor(Color.BLACK);

        RelativeLayout mainLayout = new RelativeLayout(activity);

        // getTitle is called from this constructor, before the subclass constructor body runs, so
        // an override must not depend on the subclass's own fields.
        String title = this.getTitle();

        RelativeLayout titleLayout = new RelativeLayout(activity);
        titleLayout.setBackgroundColor(Color.rgb(51, 181, 229));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, dp(48));
        // The bar spans the full width and is 48 dp tall.
        titleLayout.setLayoutParams(titleParams);

        Button title_button = new Button(activity);
        title_button.setId(12);
        title_button.setBackgroundDrawable(UiMetrics.getTitleBackground());
        title_button.setText(title);

        title_button.setTextSize(17);
        title_button.setTextColor(Color.WHITE);

        title_button.setPadding(dp(3), 0, 0, 0);
        Drawable left_drawable = new BitmapDrawable(activity.getResources(), imageProvider.getTitleIcon());
        title_button.setCompoundDrawablesWithIntrinsicBounds(left_drawable, null, null, null);
        title_button.setCompoundDrawablePadding(dp(4));
        title_button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Clicking the title closes the dialog that was passed in.
        title_button.setOnClickListener(new DialogClickListener(dialog));

        // The button is 46 dp tall inside the 48 dp bar, so it leaves a 2 dp strip of the bar's
        // background.
        titleLayout.addView(title_button, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                dp(46)));

        // The content scroll is placed BELOW this id, and a RelativeLayout rule needs an id on its
        // anchor view to find it.
        titleLayout.setId(12345);

        //initialize contentLayout
        this.contentLayout = new LinearLayout(activity);

        // The content is wrapped in a ScrollView, so sections longer than the space between the
        // two bars scroll instead of being cut off.
        ScrollView contentScroll = new ScrollView(this.activity);
        LinearLayout.LayoutParams contentScrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentScroll.setLayoutParams(contentScrollParams);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.contentLayout.setLayoutParams(contentParams);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        // 5 dp of padding on the left and right only, so the sections run from the top edge of the
        // scroll area.
        this.contentLayout.setPadding(dp(5), 0, dp(5), 0);

        contentScroll.addView(this.contentLayout);

        //initialize poweredByLayout
        RelativeLayout poweredByLayout = new RelativeLayout(this.activity);

        ImageView gimbalImage = new ImageView(this.activity);
        gimbalImage.setImageBitmap(imageProvider.getGimbalLogo());
        gimbalImage.setPadding(dp(5), 0, 0, dp(5));
        // The URL is read from properties at click time and opened with an ACTION_VIEW intent
        // started from the activity.
        gimbalImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(properties.getGimbalUrl());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                BasePreferenceView.this.activity.startActivity(it);
            }
        });
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left logo is pinned to the left edge and the right logo to the right edge, and both
        // are centred vertically in the bottom bar.
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        ImageView trusteImage = new ImageView(this.activity);
        trusteImage.setImageBitmap(imageProvider.getTrusteLogo());
        trusteImage.setPadding(0, 0, dp(5), dp(5));
        trusteImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(properties.getTrusteUrl());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                BasePreferenceView.this.activity.startActivity(it);
            }
        });
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        poweredByLayout.addView(gimbalImage, leftParams);
        poweredByLayout.addView(trusteImage, rightParams);
        // The content scroll is placed ABOVE this id, so the bottom bar needs its own id as the
        // anchor.
        poweredByLayout.setId(12346);

        RelativeLayout.LayoutParams poweredByLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom bar sits at the bottom of the main layout, centred across its width.
        poweredByLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        poweredByLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinning the content between the two bars keeps them visible, so content does not cover
        // them.
        contentLayoutParams.addRule(RelativeLayout.ABOVE, poweredByLayout.getId());
        contentLayoutParams.addRule(RelativeLayout.BELOW, titleLayout.getId());

        mainLayout.addView(titleLayout);
        mainLayout.addView(poweredByLayout, poweredByLayoutParams);
        mainLayout.addView(contentScroll, contentLayoutParams);

        addView(mainLayout);

        // The view starts offset to the right by 1.5 times its own width and moves to its normal
        // position, with no vertical move.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(250);

        // The linear interpolator gives a constant speed over the 250 ms.
        anim.setInterpolator(new LinearInterpolator());
        BasePreferenceView.this.setAnimation(anim);
    }

    protected abstract String getTitle();


    protected final int dp(int dp) {
        // Converts a dp value to pixels for this view's context: dp(48) gives the title bar
        // height.
        return UiMetrics.dpToPx(getContext(), dp);
    }

    private UserContextProperties properties;

    protected final UserContextProperties getProperties() {
        return properties;
    }
}
