/*
 * Builds a debug screen that lists the privacy items able to supply a debug view, and opens an
 * item's view in a dialog when it is tapped. The constructor filters the consent's items once,
 * filling two parallel lists: display names for the adapter and the matching items. A tapped list
 * position therefore indexes straight into the item list. A null consent leaves both lists empty.
 */
package com.dorrizo.usercontext.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.plugins.api.PrivacyItem;
import com.dorrizo.usercontext.ui.BasePreferenceView;
import com.dorrizo.usercontext.ui.DebugDialog;

import java.util.ArrayList;
import java.util.List;

public final class DebugPrivacyView extends BasePreferenceView
{
   private final List<String> controlNames;
   private final ArrayAdapter<String> listAdapter;
   private final TextView debugTextView;

   public DebugPrivacyView(final Activity activity, AlertDialog dialog, PrivacyConsent privacyConsent)
   {
      super(activity, dialog);

      TypedValue typedValue = new TypedValue();
      activity.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);
      // Uses the resource id that the theme's colorBackground attribute resolves to, so the view
      // matches the activity's window background.
      setBackgroundColor(getResources().getColor(typedValue.resourceId));
      
      debugTextView = new TextView(activity);
      new ScrollView(activity).addView(debugTextView);
      this.controlNames = new ArrayList<String>();
      List<PrivacyItem> itemList = new ArrayList<PrivacyItem>();
      if(privacyConsent!=null)
      {
      itemList = privacyConsent.getItems();
      }
      // only items that provide a debug view are listed
      final List<PrivacyItem> debugItems = new ArrayList<PrivacyItem>();
      for (PrivacyItem item : itemList)
      {
         if (item.getDebugView(activity) != null)
         {
            // Adding to both lists in the same step keeps index i of controlNames naming item i of
            // debugItems.
            controlNames.add(item.getPrivacyControl().getName());
            debugItems.add(item);
         }
      }
      ListView listView = new ListView(activity);
      listAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, controlNames);
      listView.setAdapter(listAdapter);
      final DebugPrivacyView privacyView = this;
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            PrivacyItem item = debugItems.get(position);
            // The debug view is requested again on each click, so a view that has since become
            // null opens no dialog.
            View debugView = item.getDebugView(activity);

            if (debugView != null)
            {
               DebugDialog dlg = new DebugDialog(privacyView.getContext());
               dlg.show();
               dlg.setContentView(debugView);
            }
         }
      });

      // contentLayout comes from BasePreferenceView; the list fills it beneath the screen's title.
      contentLayout.addView(listView);
      
   }

   @Override
   protected final String getTitle()
   {
      return "Debug";
   }
}
