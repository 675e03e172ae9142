/*
 * A vertical list that each show call rebuilds from scratch. showItems adds one grey text row for
 * each item that has a privacy control and skips the rest, while showEmpty shows a single notice
 * row.
 */
package com.dorrizo.usercontext.consent;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavo.faar.plugins.api.PrivacyItem;
import com.dorrizo.usercontext.ui.UiMetrics;

import java.util.List;

/** The privacy panel's list of the features the user allows, or a notice that there are none. */
final class PermissionListView extends LinearLayout {
  private final Activity activity;

  PermissionListView(Activity activity) {
    super(activity);
    this.activity = activity;
    setOrientation(VERTICAL);
  }

  /**
   * An empty list, or one whose items all lack a control, leaves the view blank; the notice
   * appears only through showEmpty.
   */
  void showItems(List<PrivacyItem> items) {
    removeAllViews();
    for (PrivacyItem item : items) {
      if (item.getPrivacyControl() != null) {
        addView(text(item.getPrivacyControl().getName()));
      }
    }
  }

  void showEmpty() {
    removeAllViews();
    addView(text("No features are allowed"));
  }

  private TextView text(String value) {
    TextView view = new TextView(activity);
    view.setText(value);
    view.setTextColor(Color.LTGRAY);
    int pad = UiMetrics.dpToPx(activity, 10);
    // Vertical padding is half the horizontal: 10 dp at density 2 gives 20 px at the sides and 10
    // px at the top and bottom.
    view.setPadding(pad, pad / 2, pad, pad / 2);
    return view;
  }
}
