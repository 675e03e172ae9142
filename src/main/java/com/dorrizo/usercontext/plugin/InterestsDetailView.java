/*
 * Shows the user's interest categories and demographics in a preference view. The constructor
 * opens a progress dialog and asks the interests connector for the profile. On success the
 * callback wraps the profile in a ProfileSummary and, if it has content, rebuilds contentLayout as
 * two sections, each with a header, a divider, an item list and an add button. On failure both
 * sections are drawn with a single "None" item. Both callbacks dismiss the progress dialog, and a
 * successful profile with no content leaves the layout as it was.
 */
package com.dorrizo.usercontext.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextInterestsConnectorFactory;
import com.dorrizo.usercontext.ui.BasePreferenceView;
import com.dorrizo.usercontext.ui.UiMetrics;
import com.dorrizo.usercontext.protocol.profile.Profile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InterestsDetailView extends BasePreferenceView {
    private Activity activity;
    private ProfileSummary interests;

    public InterestsDetailView(final Activity activity, AlertDialog dialog) {
        super(activity, dialog);
        this.activity = activity;

        // self gives the anonymous Callback a name for this view, whose contentLayout, interests
        // field and helpers it uses.
        final InterestsDetailView self = this;

        // The final true makes the dialog indeterminate, with no progress value, and each path
        // through the callback below ends by dismissing it.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, "", "Loading. Please wait...", true);

        // contentLayout comes from BasePreferenceView and is vertical, and right gravity aligns
        // its children to the right edge.
        this.contentLayout.setGravity(Gravity.RIGHT);

        ContextInterestsConnectorFactory.get(activity).fetchProfile(new Callback<Profile>() {

            @Override
            public void success(Profile result) {
                self.interests = new ProfileSummary(result);
                LinearLayout layout;

                // If the summary has no content, nothing is rebuilt and only the progress dialog
                // is dismissed.
                if (interests.hasContent()) {
                    self.contentLayout.invalidate();
                    // Removes whatever contentLayout held before, so the two sections built below
                    // are its only children.
                    self.contentLayout.removeAllViews();

                    // Categories
                    self.contentLayout.addView(UiMetrics.createSectionHeader(activity, "MY INTEREST CATEGORIES"));
                    self.contentLayout.addView(UiMetrics.createSectionDivider(activity));

                    layout = self.createSectionLayout();

                    // Data =======================
                    boolean noItems = true;
                    if (interests != null) {
                        List<String> interestsList = interests.getCategories();

                        // An empty category list falls through to the single "None" item, because
                        // noItems is cleared only after the loop has added at least one item.
                        if (!interestsList.isEmpty()) {
                            Iterator<String> it = interestsList.iterator();
                            while (it.hasNext()) {
                                addItem(layout, it.next());
                            }
                            noItems = false;
                        }
                    }
                    if (noItems) {
                        addItem(layout, "None");
                    }
                    self.contentLayout.addView(layout);

                    // createAddButton returns a button with visibility GONE, so it sits in the
                    // view tree but is neither drawn nor given space.
                    self.contentLayout.addView(self.createAddButton("Add Categories"));

                    // Demographics
                    self.contentLayout.addView(UiMetrics.createSectionHeader(activity, "MY DEMOGRAPHICS"));
                    self.contentLayout.addView(UiMetrics.createSectionDivider(activity));

                    layout = self.createSectionLayout();

                    // Data =======================
                    noItems = true;
                    // Starts as an empty list so that the isEmpty check below always has a list,
                    // even on the path where interests is null.
                    List<String> demographicsList = new ArrayList<String>();
                    if (interests != null) {
                        demographicsList = interests.getDemographics();
                    }

                    if (!demographicsList.isEmpty()) {
                        Iterator<String> it = demographicsList.iterator();
                        while (it.hasNext()) {
                            addItem(layout, it.next());
                        }
                        noItems = false;
                    }
                    if (noItems) {
                        addItem(layout, "None");
                    }
                    self.contentLayout.addView(layout);

                    self.contentLayout.addView(self.createAddButton("Add Demographics"));
                }

                progressDialog.dismiss();
            }

            @Override
            public void failure(int code, String error) {
                // Failure draws the same two sections as success, each holding only a "None" item,
                // so the user sees an empty profile and no error text.
                self.contentLayout.removeAllViews();

                LinearLayout layout;

                // Categories
                self.contentLayout.addView(UiMetrics.createSectionHeader(activity, "MY INTEREST CATEGORIES"));
                self.contentLayout.addView(UiMetrics.createSectionDivider(activity));

                layout = self.createSectionLayout();

                addItem(layout, "None");
                self.contentLayout.addView(layout);

                self.contentLayout.addView(self.createAddButton("Add Categories"));

                // Demographics
                self.contentLayout.addView(UiMetrics.createSectionHeader(activity, "MY DEMOGRAPHICS"));
                self.contentLayout.addView(UiMetrics.createSectionDivider(activity));

                layout = self.createSectionLayout();

                addItem(layout, "None");
                self.contentLayout.addView(layout);

                self.contentLayout.addView(self.createAddButton("Add Demographics"));

                progressDialog.dismiss();
            }

        });
    }

    @Override
    protected final String getTitle() {
        return "My Interests";
    }

    // ---HELPER METHODS---

    private Button createAddButton(String name) {
        // Fixed at 150 dp wide with a 10 dp margin above and below, and it starts GONE, so it
        // stays hidden until its visibility is changed.
        Button button = new Button(activity);
        button.setVisibility(View.GONE);
        button.setText(name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                UiMetrics.toPixels(activity, 150.0F), LayoutParams.WRAP_CONTENT);
        params.setMargins(0, UiMetrics.toPixels(activity, 10.0F), 0, UiMetrics.toPixels(activity, 10.0F));
        button.setLayoutParams(params);
        return button;
    }

    private LinearLayout createSectionLayout() {
        // Vertical, full width and as tall as its items, and addItem fills it.
        LinearLayout layout = new LinearLayout(activity);

        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        layout.setLayoutParams(layoutParams);

        return layout;
    }

    private void addItem(LinearLayout layout, String itemText) {
        // Each item is followed by a divider, so a section of n items holds 2n child views: a lone
        // "None" gives two.
        layout.addView(UiMetrics.createItemView(activity, itemText, null, null));
        layout.addView(UiMetrics.createItemDivider(activity));
    }
}
