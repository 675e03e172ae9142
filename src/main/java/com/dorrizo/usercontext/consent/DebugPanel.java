/*
 * Builds a privacy settings view: one section per consent item with a toggle row, optional child
 * rows and a detail button, then a permission list, a policy button, a delete-data button and a
 * debug entry. Toggle listeners write the new state into the PrivacyControl and restyle the child
 * rows kept in the groups map under the parent's name. registerCallback asks the connector for
 * status, and an enabled reply stores the permission flag and runs applyConsent, which fills the
 * permission list and reveals the debug entry. DeleteConfirmListener reaches this panel's
 * package-private activity and connector fields through DeleteDataListener's panel field.
 */
package com.dorrizo.usercontext.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.plugins.api.PrivacyItem;
import com.zalsavo.faar.service.policy.PolicyLoader;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.StatusCallback;
import com.dorrizo.usercontext.bitmaps.ResourceIcons;
import com.dorrizo.usercontext.connector.PrivacyControl;
import com.dorrizo.usercontext.impl.core.CoreConnector;
import com.dorrizo.usercontext.protocol.ContextConnectorPermissions;
import com.dorrizo.usercontext.ui.BasePreferenceView;
import com.dorrizo.usercontext.ui.DebugDialog;
import com.dorrizo.usercontext.ui.UiMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every view is appended to the inherited contentLayout in the order the constructor and addItems
 * add it, so the call order is the on-screen order.
 */
public final class DebugPanel extends BasePreferenceView {
	/**
	 * Maps a parent control's name to the rows of its children. addItems fills it only for
	 * controls whose child list is non-null, and the toggle listeners read it at click time. Two
	 * parents with the same name share one key, so the later group replaces the earlier one.
	 */
	Map<String, ControlGroup> groups;
	
	
	final Activity activity;
	/**
	 * View ids for icon columns start at 10000 and go up by one per column, so the first row's
	 * icon column gets 10000, its first child 10001, and so on.
	 */
	private int nextLayoutId;
	AlertDialog dialog;
	final CoreConnector         connector;
	private  PermissionListView permissionList;
	/**
	 * Starts with the constructor's value and is overwritten by the status callback. applyConsent
	 * changes nothing while it is false.
	 */
	private  boolean            permissionsEnabled;
	/**
	 * May be null. addItems and applyConsent check for null, but the debug and policy click
	 * handlers pass it on as it is.
	 */
	private final PrivacyConsent consent;
	private final ResourceIcons icons;
	/**
	 * The debug header row, built in the constructor. It is only added to contentLayout when the
	 * debug flag is set or the environment is not production, and applyConsent makes it visible
	 * under the same rule.
	 */
	private View debugLayout;
	/**
	 * Builds the whole view at once. The permission list is added empty and is only filled once
	 * registerCallback has run and the connector has replied.
	 */
	public DebugPanel(Activity activity, boolean permissionsEnabled, AlertDialog dialog, PrivacyConsent consent, CoreConnector connector) {
		super(activity,dialog);
		this.nextLayoutId = 10000;
		this.activity = activity;
		this.permissionsEnabled = permissionsEnabled;
		this.dialog = dialog;
		this.consent = consent;
		this.groups = new HashMap<String, ControlGroup>();
		this.connector = connector;
		this.icons = new ResourceIcons(this.getContext());
		// Created here so it can be placed below the item rows. Its content comes later from
		// applyConsent.
		this.permissionList = new PermissionListView(this.activity);
		
		Bitmap debugIcon = this.icons.getDebugIcon();
		 // Each click builds a new DebugDialog, shows it and then sets a new DebugPrivacyView as
		 // its content, so nothing carries over between openings.
		 OnClickListener debugClick = new OnClickListener() {
			 @Override
			 public final void onClick(View v) {
                 DebugDialog debugDialog = new DebugDialog(getContext());
                 debugDialog.show();
                 DebugPrivacyView view = new DebugPrivacyView(activity, debugDialog, consent);
                 debugDialog.setContentView(view);
             
			 }
		 };
		
		
		// Vertical container holding a divider above the clickable debug row. This container, not
		// the row, is what debugLayout refers to and what gets shown or added.
		LinearLayout panelHeader = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams panelHeaderParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        panelHeader.setLayoutParams(panelHeaderParams);
        panelHeader.setOrientation(LinearLayout.VERTICAL);
        
        panelHeader.addView(UiMetrics.createDivider(this.getContext()));
        RelativeLayout debugButton = new RelativeLayout(this.getContext());
        debugButton.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        // 5dp left and right, 2dp top, no bottom padding.
        debugButton.setPadding(this.dp(5), this.dp(2), this.dp(5), 0);
        debugButton.setGravity(Gravity.CENTER_VERTICAL);
        // The selector drawable gives the row pressed-state feedback. Without setClickable the row
        // would not receive the click listener's events as a button.
        debugButton.setBackgroundDrawable(UiMetrics.createSelectorBackground());
        debugButton.setClickable(true);
        debugButton.setOnClickListener(debugClick);
        TextView debugHeaderText = new TextView(this.getContext());
        debugHeaderText.setText("Debug");
        debugHeaderText.setTextSize(17.0F);
        
        // Creating the BitmapDrawable with the context's Resources scales the bitmap for the
        // screen density.
        Drawable debugDrawable = new BitmapDrawable(this.getContext().getResources(), debugIcon);
        // The icon goes in the left slot, so it sits before the "Debug" text.
        debugHeaderText.setCompoundDrawablesWithIntrinsicBounds(
        		debugDrawable, 
        null, 
        null, 
        null);
        
        debugHeaderText.setCompoundDrawablePadding(this.dp(10));
        debugHeaderText.setGravity(Gravity.CENTER_VERTICAL);
        
        debugHeaderText.setTextColor(Color.WHITE);
        
        // Holds only the arrow image, centered, and serves as the right-hand column of the debug
        // row.
        LinearLayout debugHeaderTextLayout = new LinearLayout(this.getContext());
        
        debugHeaderTextLayout.setGravity(Gravity.CENTER);
        debugHeaderTextLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView arrowView = new ImageView(this.getContext());
        Bitmap arrowIcon = this.icons.getArrowIcon();
        arrowView.setImageBitmap(arrowIcon);
        
        debugHeaderTextLayout.addView(arrowView);
        // Text column: wrap width, 40dp high, pinned to the parent's left edge.
        RelativeLayout.LayoutParams debugHeaderParams = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, this.dp(40));
        debugHeaderParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        
        // Arrow column: 48dp high, pinned to the right edge with a 10dp right margin. Inside the
        // RelativeLayout the two columns sit on opposite ends of the same row.
        RelativeLayout.LayoutParams debugHeaderIconParams = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, this.dp(48));
        debugHeaderIconParams.setMargins(0, 0, this.dp(10), 0);
        debugHeaderIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        
        debugButton.addView(debugHeaderText, debugHeaderParams);
        debugButton.addView(debugHeaderTextLayout, debugHeaderIconParams);
        panelHeader.addView(debugButton);
        debugLayout = panelHeader;
        
        // Control rows go into contentLayout before the empty notice, so they always appear above
        // it. Client-only mode has no consent and so no items.
        addItems(this.consent != null ? this.consent.getItems() : new ArrayList<PrivacyItem>());
		
		

        // Placed after all item rows and before the privacy section, so permission entries appear
        // between the controls and the policy button.
        this.contentLayout.addView(this.permissionList);
		this.contentLayout.addView(UiMetrics.createSectionHeader(this.activity, "PRIVACY INFORMATION"));
		this.contentLayout.addView(UiMetrics.createSectionDivider(this.activity));
		// Each click opens a new dialog with an HtmlDialog that receives both the inline HTML
		// policy text and the content from a PolicyLoader built from the configured base asset
		// URL, the activity and the consent.
		OnClickListener privacy = new OnClickListener() {
			 
			 @Override
			 public final void onClick(View v) {
				 
                 DebugDialog debugDialog = new DebugDialog(activity);
                 debugDialog.show();
                 
                 // A new UserContextProperties is created from the activity on every click, so the
                 // base URL is read at click time and not at build time.
                 PolicyLoader policyLoader = new PolicyLoader(new UserContextProperties(activity).getBaseAssetUrl(), activity, consent);
                 PolicyDialogCallback policyCallback = new PolicyDialogCallback();
                 HtmlDialog htmlView = new HtmlDialog(activity, policyCallback, "<div style=\"text-align: left;\">\n" + 
                 		"<p><b>Contextor End-user Privacy Policy</b></p>\n" + 
                 		"\n" + 
                 		"<p>This is the Contextor Privacy Policy (\"Policy\"). By using Contextor you are agreeing to this Policy. Contextor is provided by Example Labs, Inc., a company headquartered in California, U.S.A. (\"we\", \"us\" or \"our\"). This privacy policy describes how we collect and use the information collected via the Contextor technology. It also describes the choices available to you regarding our use of your information and the privacy protections.</p>\n" + 
                 		"\n" + 
                 		"<p>Example Labs, Inc. has been awarded TRUSTe's Privacy Seal signifying that this privacy policy and practices have been reviewed by TRUSTe for compliance with <a href=\"http://www.truste.com/privacy-program-requirements/program_requirements_mobile_privacy\">TRUSTe's program requirements</a> including transparency, accountability and choice regarding the collection and use of your personal information. The TRUSTe program covers only information that is collected through the Contextor technology, not Contextor-Powered Apps (defined below).</p>\n" + 
                 		"\n" + 
                 		"<p>TRUSTe's mission, as an independent third party, is to accelerate online trust among consumers and organizations globally through its leading privacy Trustmark and innovative trust solutions. If you have questions or complaints regarding our privacy policy or practices, please contact us at privacy [at] examplelabs [dot] example. If you are not satisfied with our response you can contact <a href=\"https://feedback-form.truste.com/watchdog/request\">TRUSTe here</a>.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Safe Harbor.</b></p>\n" + 
                 		"<p>We comply with the U.S. – E.U. Safe Harbor framework and the U.S. - Swiss Safe Harbor framework as set forth by the U.S. Department of Commerce regarding the collection, use, and retention of personal data from European Union member countries and Switzerland. We certify that we adhere to the Safe Harbor Privacy Principles of notice, choice, onward transfer, security, data integrity, access, and enforcement.  To learn more about the Safe Harbor program, and to view our certification, please visit <a href =\"http://www.export.gov/safeharbor/\">http://www.export.gov/safeharbor/</a>.</p>\n" + 
                 		"\n" + 
                 		"<p><b>What is Contextor.</b></p>\n" + 
                 		"<p>Contextor is technology included with certain third party applications to create a more personalized experience.  You will know what applications include Contextor because Contextor is designed so that you will be asked to enable it. Applications that use Contextor may only use some of the information that Contextor can collect. Contextor's data collection and use for a particular application will be limited to only those features that have been included by that application. If you choose not to enable Contextor, we will not collect or use the information described in this Policy. We refer to third-party applications and services that you have chosen to personalize with Contextor as \"Contextor-Powered Apps.\"</p>\n" + 
                 		"\n" + 
                 		"<p>This Policy applies only to Contextor, and not to Contextor-Powered Apps. Please refer to the privacy policies of Contextor-Powered Apps to understand the privacy practices of such applications. The providers of Contextor-Powered Apps may collect and/or use your information in different ways than we do and we are not responsible for Contextor-Powered Apps.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Your Choices & Privacy Protections</b></p>\n" + 
                 		"<p><b>Off by Default.</b> Contextor will only share information with Contextor-Powered Apps that you enable.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Disabling Contextor.</b> At any time, you can turn Contextor OFF within Contextor-Powered Apps. Contextor also has settings that allow you to disable some of the types of information Contextor uses on a feature-by-feature basis. Please refer to \"Privacy Controls\" within Contextor to use these privacy settings. Note that only the specific features included by the Contextor-Powered App will appear in the Privacy Controls center.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Deleting Your Data.</b> You can delete the personal information Contextor has collected and disable its future collection by selecting that option in the Privacy Controls center in Contextor. Note, however, deleting information from Contextor does not affect the information that was previously shared with Contextor-Powered Apps. Please refer to the privacy policies of Contextor-Powered Apps to better understand their privacy practices.</p>\n" + 
                 		"\n" + 
                 		"<p><b>How We Safeguard Your Data.</b> To help protect your privacy, we have attempted to limit the amount of data that is sent to our servers to the extent practical. While digital information is never 100% secure or error-free, we take reasonable safeguards to help protect your personal information that we store on your device and that we transmit to our servers, such as, for example, encrypting location information that is sent to our servers.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Data Collection.</b> Contextor does NOT collect your name, phone number, email address, contacts file, or call or text logs. <i>Depending on the features included by the Contextor-Powered App you have enabled</i>, Contextor may collect the following:</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- <u>For Contextor-Powered Apps with geofencing enabled</u>: periodic collection of your location (e.g., latitude/longitude coordinates) and time of day;</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- <u>For Contextor-Powered Apps with proximity enabled</u>:  Contextor may determine your proximity or location when/if your device is near any of our Bluetooth transmitters – small devices that may be placed, for example, in retail stores or other locations.</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- <u>For Contextor-Powered Apps with sound recognition enabled</u>:  when you activate the sound recognition feature, ambient sound is collected from your device's microphone.  The screen on your device will display an animation when this function is active to enable you to easily identify it is running. Ambient sound collection does not collect conversations or even entire words. Instead, it is designed to identify specific sounds designated by the Contextor-Powered App;</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- <u>For Contextor-Powered Apps with relevance enabled</u>: the names of the applications on your device and, if you use an Android device, how much you use them (e.g., frequency and duration of use), and\n" + 
                 		"\n" + 
                 		"<p>In addition, regardless of which Contextor-Powered App you use, Contextor may also collect:</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- information about your device (e.g., make, model, OS, and other similar information, but not phone number);</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- information about your version and use of Contextor and Contextor-Powered Apps such as use of features, functions, or clicks on notifications or content;</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- information that you may enter into Contextor such as designating a place (e.g., \"my gym\") or that you may voluntarily submit to us, for example, if you participate in a survey, provide us feedback, send us questions, or otherwise supply additional information or respond to our request for information.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Data Use.</b> In addition to the other uses of your information described in this Policy, we may use and process the data we collect to:</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- notify us and Contextor-Powered Apps when you arrive at or leave locations designated by such Contextor-Powered Apps such as at a retailer's store or a particular section within a retailer's store;</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- infer the places you visit most often, determine your frequency at these locations, and notify Contextor-Powered Apps when you arrive at or leave those places;</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- when you activate the sound recognition feature, infer you are listening to content designated by the Contextor-Powered App;</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- create a profile that may contain inferences that we or Contextor-Powered Apps may make about you such as your age range, income range, gender, and interests (e.g., sports, cooking, music, etc.) (your \"Contextor Profile\");</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- share your Contextor Profile with Contextor-Powered Apps to create a more personalized experience;</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- provide, protect, and improve Contextor and our systems and services;</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- respond to requests that you may send us such as your request for information, your request for customer support, or your request to subscribe to a service we offer;</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- protect our rights and the rights of our users;</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- inform you about Contextor; and</p>\n" + 
                 		"\n" + 
                 		"<p style=\"padding-left: 30px;\">- Any other use we describe at the point where we collect the data.</p>\n" + 
                 		"\n" + 
                 		"<p>We may also use comments or feedback you voluntarily provide us about our products and services (including your name if you provide it) in our advertising, marketing, or promotional materials.</p>\n" + 
                 		"\n" + 
                 		"<p>To the extent permitted by applicable law, we reserve the right to combine the various types of data that we collect with data that we obtain from third parties or other sources. We may use the combined data for any of the purposes described in this Policy. Finally, we may de-identify, aggregate or otherwise make the data we collect anonymous and use that information for our business purposes. This privacy policy does not apply to data once it has been aggregated or de-identified.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Cross-Border Transfer.</b> The information we collect is stored and processed on servers in the United States and may be transferred to other locations around the world. By using the Service you consent to the transfer of the information described in this Policy to locations that may be outside of the country in which you live, and such places may be in the United States, within one or more European countries, and/or in one or more countries within Asia.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Data Sharing.</b> We do not share your personal information with others, except as indicated above and as follows: We may share your information with agents, service providers, vendors, contractors, or affiliates who process the data only on our behalf for the purposes set forth in this Policy. We may also share your information as required by law or in the interest of protecting or exercising our or others' legal rights, e.g., without limitation, in connection with requests from law enforcement officials and in connection with court proceedings. We may share or transfer your information in connection with a prospective or actual sale, merger, transfer or other reorganization of all or parts of our business. Finally, we may also share your information where you have granted us permission.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Data Retention.</b> By default, Contextor stores information on your device for up to sixty days and on our servers for up to one year (at which point information is overwritten on a rolling basis). You can shorten these time periods by selecting the delete option in the Privacy Controls center in Contextor.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Links.</b> Contextor may contain links to third-party websites, applications or services, which may have privacy policies that differ from our own. We are not responsible for the activities and practices of other websites, applications, or services. Accordingly, we recommend that you review the privacy policy posted on any website, application or service that you may access through Contextor.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Promotions & Surveys.</b> In connection with promotions, surveys, or other projects, we may ask you whether you object to our specified data use or sharing. If you opt-out under such circumstances, we will respect your decision. Please note that our affiliates and other data recipients have their own data privacy policies, which may differ from ours and you would have to contact them separately with respect to opt-out requests.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Children's Privacy.</b> We do not direct Contextor to, nor do we knowingly collect any personal information from, children under thirteen. If you become aware that your child has provided us with personal information without your consent, please contact us as set forth in the section \"Contact Us\" below. If we become aware that a child under 13 has provided us with personal information without parental consent, we take steps to purge such information.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Changes.</b> We may change this Policy from time to time and in our sole discretion. If we materially change this Policy with respect to your personal information, we will provide appropriate notice to you (for example, to your mobile device) before the change becomes effective and give you a choice with respect to the change. When we make changes to this Policy, we will alert you that changes have been made by indicating on the Policy the date it was last updated. When you use Contextor, you are accepting the current version of this Policy as available through Contextor at that time. We recommend that users revisit this Policy occasionally to learn of any changes.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Safe Harbor Dispute Resolution.</b> As part of our participation in Safe Harbor, we have agreed to TRUSTe dispute resolution for disputes relating to our compliance with the Safe Harbor Privacy Framework. If you have any complaints regarding our compliance with Safe Harbor you should first contact us (as provided below). If contacting us does not resolve your complaint, you may raise your complaint with TRUSTe by Internet <a href=\"https://feedback-form.truste.com/watchdog/request\">here</a>, fax to 415-520-3420, or mail to TRUSTe Safe Harbor Compliance Dept., click for <a href=\"http://www.truste.com/about-TRUSTe/contact-us\">mailing address</a>. If you are faxing or mailing TRUSTe to lodge a complaint, you must include the following information: the name of company, the alleged privacy violation, your contact information, and whether you would like the particulars of your complaint shared with the company. For information about TRUSTe or the operation of TRUSTe's dispute resolution process, click <a href=\"https://feedback-form.truste.com/watchdog/request\">here</a> or request this information from TRUSTe at any of the addresses listed above.</p>\n" + 
                 		"\n" + 
                 		"<p>For human resources data we have agreed to cooperate with data protection authorities.</p>\n" + 
                 		"\n" + 
                 		"<p><b>Contact Us.</b> Please feel free to contact us with any comments, questions or suggestions you might have regarding the information practices described in this statement. You may contact us by sending an email to privacy [at] contextor [dot] example or write to us at Example Labs, Inc., Attn: Legal Department, 100 Sample Avenue, Exampletown, CA 00000</p>\n" + 
                 		"\n" + 
                 		"<p><b>Effective.</b> July 4, 2013</p></div>", policyLoader.getContent());
                 // Content is loaded before the view is placed into the already shown dialog.
                 htmlView.loadContent();
                 
                 debugDialog.setContentView(htmlView);
             
			 }
		 };
		// Each button row shows its label with the arrow icon and calls the given listener on
		// click.
		this.contentLayout.addView(this.buildButton("Privacy & Terms of Service", privacy));
		this.contentLayout.addView(UiMetrics.createDivider(this.activity));
		// The listener keeps this panel so the confirm step can reach activity and connector.
		OnClickListener deleteListener = new DeleteDataListener(this);
		this.contentLayout.addView(this.buildButton("Delete my data", deleteListener));
		
		// The debug header is added when the debug flag is set, or otherwise when the environment
		// is not production. With the flag off in production it is never added.
		if(this.getProperties().isDebugPanelEnabled()) {
			this.contentLayout.addView(debugLayout);
		}
		else if(!this.getProperties().isProductionEnv()) {
			this.contentLayout.addView(debugLayout);
		}
		
	}
	
	/**
	 * Must be called by the owner after construction, because the constructor never queries
	 * status. Until a reply arrives the permission list stays empty.
	 */
	public final void registerCallback() {
        StatusCallback statusCallback = new StatusCallback() {
			@Override
			public final void enabled(ContextConnectorPermissions permissions) {
				// The flag is stored before applyConsent runs, because applyConsent reads the
				// field. A false value makes that call return without touching any view.
				permissionsEnabled = permissions.isEnabled();
				if (permissions.isEnabled()) {
					 applyConsent(consent);
				}
				else {
					applyConsent(consent);
				}
			}
			
			@Override
			public final void disabled(int errorCode, String errorMessage) {
				// Only clears the flag. No view is changed, so a permission list that was already
				// filled keeps its content.
				permissionsEnabled = false;
			}
		};
		
		this.connector.checkStatus(statusCallback);
	}
	
	/**
	 * For each item whose control is non-null, adds a section header, a divider and the toggle
	 * row. If the control has children, it then adds a divider and a row for each child and stores
	 * them as a group. Items with a null control add nothing, and an empty list adds nothing.
	 */
	private void addItems(List<PrivacyItem> items) {
		 for (int i = 0; i < items.size(); i++) {
			 final PrivacyItem item = items.get(i);
			 final PrivacyControl privacyControl = item.getPrivacyControl();
			 if(privacyControl != null) {
				 
				 // The header text is the control name upper-cased in the default locale. A null
				 // name throws NullPointerException here.
				 this.contentLayout.addView(UiMetrics.createSectionHeader(this.activity, privacyControl.getName().toUpperCase()));
				 this.contentLayout.addView(UiMetrics.createSectionDivider(this.activity));
	                
	                // The checked state is set before the listener is attached, so building the
	                // row does not trigger a write back into the control.
	                final ToggleWidget toggle = new ConsentCheckBox(this.activity);
	                toggle.setChecked(privacyControl.isEnabled());
	               
	                toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	    				
	    				@Override
	    				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    					boolean c = toggle.isChecked();
	    					// The control is updated first, so the child restyling below and any
	    					// later row click see the new parent state.
	    					privacyControl.setEnabled(c);
	    					// The listener exists before the group is stored, but the lookup runs
	    					// at click time, when addItems has already put the group. A control
	    					// without children has no group and skips the loop.
	    					ControlGroup group = groups.get(privacyControl.getName());
	    		    		if(group != null) {
	    		    			List<ControlRow> rows = group.getRows();
	    		    			if(rows != null && rows.size() > 0) {
	    		    				for (ControlRow row: rows) {
	    		    					if(c) {
	    		    						// Enabled parent: light children, clickable. Disabled
	    		    						// parent: all dark gray and not clickable. Each child
	    		    						// toggle still shows the child's own stored state. A child
	    		    						// without a description has no description view.
	    		    						if(row.getDescriptionView() != null) {
	    		    							row.getDescriptionView().setTextColor(Color.LTGRAY);
	    		    						}
	    		    						row.getTitleView().setTextColor(Color.WHITE);
	    		    					}
	    		    					else {
	    		    						if(row.getDescriptionView() != null) {
	    		    							row.getDescriptionView().setTextColor(Color.DKGRAY);
	    		    						}
	    		    						row.getTitleView().setTextColor(Color.DKGRAY);	
	    		    					}
	    		    					row.getToggle().applyState(row.getControl().isEnabled());
	    		    					// Both the child toggle and its whole row follow the
	    		    					// parent: with the parent off, neither reacts to taps.
	    		    					row.getToggle().setClickable(c);
	    		    					row.getLayout().setClickable(c);
	    		    				}
	    		    			}
	    		    		}
	    		    		// The parent toggle's look is updated only after its children have
	    		    		// been restyled.
	    		    		toggle.applyState(c);
	    				
	    				}
	    			});
	                // A null ControlRow is passed, so the title and description views of top-level
	                // rows are not recorded, and `true` always styles them as enabled.
	                LinearLayout rowLayout = this.buildRow(
	                		this.buildIconColumn(privacyControl.getIcon(), toggle), 
	                		this.buildTextColumn(null, privacyControl.getName(), privacyControl.getDescription(), true), 
	                		this.buildDetailColumn(item));
	                
	                // A tap anywhere on the row goes through rowClickListener, which drives this
	                // same toggle and so this same listener.
	                rowLayout.setOnClickListener(rowClickListener(toggle,privacyControl));
	                this.contentLayout.addView(rowLayout);
	                
                
			 }
			 // Children are only looked at for items whose control is non-null. A null or missing
			 // child list creates no group.
			 List<PrivacyControl> children = privacyControl != null ? privacyControl.getChildren() : null;
			 if( children != null) {
				 
				 ControlGroup group = new ControlGroup();
				 List<ControlRow> childRows = new ArrayList<ControlRow>();
			                for (final PrivacyControl childControl : children)
			                {
			                    ControlRow controlRow = new ControlRow();
			                     // Read once per child at build time. It sets the initial colors
			                     // and clickability, and later parent changes reach the child only
			                     // through the parent's listener.
			                     final boolean parentEnabled = privacyControl.isEnabled();
			                    final ToggleWidget childToggle = new ConsentCheckBox(this.activity);
	    		                
	    		                // As with the parent, the state is set before the listener is
	    		                // attached, so setup writes nothing back.
	    		                childToggle.setChecked(childControl.isEnabled());
	    		                OnCheckedChangeListener childListener = new OnCheckedChangeListener() {
	    							
	    							@Override
	    							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    								boolean c = childToggle.isChecked();
	    								childControl.setEnabled(c);
	    								// Looks up a group under the child's own name. It is found
	    								// only if some parent control with that name registered
	    								// children, and otherwise only this toggle is updated.
	    								ControlGroup group = groups.get(childControl.getName());
	    								
	    					    		if(group != null) {
	    					    			List<ControlRow> rows = group.getRows();
	    					    			if(rows != null && rows.size() > 0) {
	    					    				for (ControlRow row: rows) {
	    					    					if(c) {
	    					    						row.getDescriptionView().setTextColor(Color.LTGRAY);
	    					    						row.getTitleView().setTextColor(Color.WHITE);
	    					    					}
	    					    					else {
	    					    						row.getDescriptionView().setTextColor(Color.DKGRAY);
	    					    						row.getTitleView().setTextColor(Color.DKGRAY);	
	    					    					}
	    					    					
	    					    					row.getToggle().applyState(row.getControl().isEnabled());
	    					    					row.getToggle().setClickable(c);
	    					    					row.getLayout().setClickable(c);
	    					    				}
	    					    			}
	    					    		}
	    					    		childToggle.applyState(c);
	    							}
	    						};
	    		                childToggle.setClickable(parentEnabled);
	    		                childToggle.setOnCheckedChangeListener(childListener);
	    		                
			                    LinearLayout rowLayout = this.buildRow(
			                    		this.buildIconColumn(childControl.getIcon(), childToggle), 
			                    		this.buildTextColumn(controlRow, childControl.getName(), childControl.getDescription(), parentEnabled), 
			                    		this.buildDetailColumn(item));
			                    
			                    rowLayout.setOnClickListener(rowClickListener(childToggle, childControl));
			                    rowLayout.setClickable(parentEnabled);
			                    // Layout, toggle and control are stored so the parent's listener
			                    // can restyle the row and show the child's stored state.
			                    controlRow.setLayout(rowLayout);
			                    controlRow.setToggle(childToggle);
			                    controlRow.setControl(childControl);
			                    childRows.add(controlRow);
			                    
			                    // A divider goes before each child row, so a child list of 3 adds
			                    // 6 views after the parent row.
			                    this.contentLayout.addView(UiMetrics.createDivider(this.activity));
			                    
			                    this.contentLayout.addView(rowLayout);
			                }

			                group.setRows(childRows);
			                // Keyed by the parent's name, which is what the parent toggle's
			                // listener looks up. An empty child list still stores a group with no
			                // rows.
			                groups.put(privacyControl.getName(), group);
 			 }
		 }
	}
	
	
	
	// Clicking a row flips the button against the control's stored state.
	private static OnClickListener rowClickListener(final ToggleWidget toggle, final PrivacyControl privacyControl) {
		
		// Example: a stored state of true sets the toggle unchecked. The checked-change listener
		// then writes false into the control and restyles its children. If the toggle already
		// shows the target state, setChecked reports no change and no listener runs.
		return new OnClickListener() {
			 @Override
			 public final void onClick(View v) {
               
				 toggle.setChecked(!privacyControl.isEnabled());
      
			 }
		 };
	}
	
	
	/**
	 * A LinearLayout is horizontal by default, so the icon, text and detail columns line up left
	 * to right. The selector background and setClickable make the whole row react to taps.
	 */
	private LinearLayout buildRow(LinearLayout iconLayout, LinearLayout textLayout, LinearLayout detailColumn) {
		
		LinearLayout row = new LinearLayout(this.activity);
        
		LinearLayout.LayoutParams panelRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		row.setLayoutParams(panelRowParams);
        
        row.setBackgroundDrawable(UiMetrics.createSelectorBackground());
        row.setClickable(true);
        
        row.addView(iconLayout);
        row.addView(textLayout);
        row.addView(detailColumn);
         
        return row;
	}
	
	/**
	 * A 40dp-wide vertical column, centered. Either the icon or the toggle may be null and is then
	 * left out. When both are present, the icon sits above the toggle.
	 */
	private LinearLayout buildIconColumn(Bitmap icon, ToggleWidget toggle) {
		
		 LinearLayout iconColumn = new LinearLayout(this.activity);
		    iconColumn.setOrientation(LinearLayout.VERTICAL);
		    // Post-increment hands out the current value, then advances the counter for the next
		    // column.
		    iconColumn.setId(this.nextLayoutId++);
		    iconColumn.setGravity(Gravity.CENTER);
		    RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
		    		UiMetrics.dpToPx(this.activity, 40.0F), LayoutParams.MATCH_PARENT);
		    iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    
		    
		    iconColumn.setLayoutParams(iconLayoutParams);
		    
		    if(icon != null) {
            	ImageView imageView = new ImageView(this.activity);
                imageView.setImageBitmap(icon);
                iconColumn.addView(imageView);
	            
	        }
		    if(toggle != null) {
	            iconColumn.addView(toggle);
		    }
		    
		    return iconColumn;
	}
	
	/**
	 * Title at 17sp, white when enabled and dark gray otherwise. The description at 14sp is added
	 * only when the text is non-null, light gray when enabled and dark gray otherwise. When a
	 * ControlRow is given, the views it creates are recorded in it, so a row without a description
	 * never has a description view recorded.
	 */
	private LinearLayout buildTextColumn(ControlRow row, String header, String text, boolean enabled) {
		TextView titleTextView = new TextView(this.activity);
        titleTextView.setText(header);
        titleTextView.setTextSize(17.0F);
        if(enabled) {
        	titleTextView.setTextColor(Color.WHITE);	
        }
        else {
        	titleTextView.setTextColor(Color.DKGRAY);	
        }
        if(row != null) {
        	row.setTitleView(titleTextView);
        }
        
		
        LinearLayout textColumn = new LinearLayout(this.activity);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.setPadding(0, UiMetrics.dpToPx(this.activity, 5.0F),
				UiMetrics.dpToPx(this.activity, 5.0F), UiMetrics.dpToPx(this.activity, 10.0F));
		
        // Width 0 with weight 1 makes the text column take all the width the icon and detail
        // columns leave over.
        LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0F);
		
        textColumn.setLayoutParams(textColumnParams);
		textColumn.addView(titleTextView);
		
		if(text != null) {
	        TextView titleTextDetailView = new TextView(this.activity);
	        titleTextDetailView.setText(text);
	        titleTextDetailView.setTextSize(14.0F);
	        if(enabled) {
	        	titleTextDetailView.setTextColor(Color.LTGRAY);
	        }
	        else {
	        	titleTextDetailView.setTextColor(Color.DKGRAY);
	        }
	        if(row != null) {
	        	row.setDescriptionView(titleTextDetailView);    
	        }
	        textColumn.addView(titleTextDetailView);
		}
		
		return textColumn;
	}
	
	/**
	 * getDetailView is called once at build time only to test for null. A null result hides the
	 * column with GONE, so the text column's weight takes the freed width. Otherwise each click
	 * asks the item for a fresh view and shows it in a DebugDialog that is created once per row
	 * and reused across clicks.
	 */
	private LinearLayout buildDetailColumn(final PrivacyItem privacyItem) {
		LinearLayout detailColumn;
		View divider = UiMetrics.createVerticalDivider(this.activity);
		
		detailColumn = new LinearLayout(this.activity);
		
        StateListDrawable detailBackground = UiMetrics.createSelectorBackground();
        
        detailColumn.setGravity(Gravity.CENTER);
        detailColumn.setBackgroundDrawable(detailBackground);
        RelativeLayout.LayoutParams detailColumnParams = new RelativeLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		         detailColumnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		         detailColumn.setLayoutParams(detailColumnParams);
		         
		         
		         ImageView imageView = new ImageView(this.activity);
	             imageView.setPadding(UiMetrics.dpToPx(this.activity, 15.0F), 0,
	            		 UiMetrics.dpToPx(this.activity, 15.0F), 0);
	             imageView.setImageBitmap(this.icons.getDetailIcon());
	            
	             final DebugDialog detailDialog = new DebugDialog(this.activity);
	             // The same dialog instance is passed here and on each click, so the item's view
	             // is always built against the dialog it will be shown in.
	             if(privacyItem.getDetailView(this.activity, detailDialog) != null) {
	            	 OnClickListener detailClick = new OnClickListener() {
	            		
	        			 @Override
	        			 public final void onClick(View v) {
	                         View view = 
	                        		 privacyItem.getDetailView(activity, detailDialog);
	                         detailDialog.show();
	                         detailDialog.setContentView(view);
	             
	        			 }
	        		 };
	        		 detailColumn.setOnClickListener(detailClick);
	             }
	             else {
	            	 imageView.setVisibility(View.INVISIBLE);
	            	 divider.setVisibility(View.INVISIBLE);
	            	 detailColumn.setVisibility(View.GONE);
	             }
	         detailColumn.addView(divider);
	         detailColumn.addView(imageView);
	         
	         return detailColumn;
	        
	}
	
	/**
	 * Wraps UiMetrics.createButton with the arrow icon, so every button row in the panel has the
	 * same trailing arrow.
	 */
	private LinearLayout buildButton(String label, OnClickListener clickListener) {
		return 
		UiMetrics.createButton(this.activity, label, clickListener, this.icons.getArrowIcon());
	}
	
	
	@Override
	protected final String getTitle() {
		return this.getContext().getPackageManager().getApplicationLabel(
				this.getContext().getApplicationInfo())
				.toString();
	}
	
	/**
	 * Acts only when the permission flag is true, the consent is non-null and it reports ready. In
	 * any other case the debug header visibility and the permission list stay as they are.
	 */
	private void applyConsent(PrivacyConsent consent) {
    	if(permissionsEnabled) {
	    	if(consent != null) {
	    		if(consent.isReady()) {
	                // Same rule as in the constructor: with the debug flag set, or when not in
	                // production, the header becomes visible.
	                if(this.getProperties().isDebugPanelEnabled()) {
	        			debugLayout.setVisibility(View.VISIBLE);
	        		}
	        		else if(!this.getProperties().isProductionEnv()) {
	        			debugLayout.setVisibility(View.VISIBLE);
	        		}
	                
	                // The check counts only the items active for this activity, but the list is
	                // given every item. For example, with 3 items of which 1 is active, all 3 are
	                // passed to showItems. With 0 active items the empty state is shown.
	                if(consent.getActiveItems(this.activity).size() > 0) {
	                	this.permissionList.showItems(consent.getItems());	
	                }
	                else {
	                	this.permissionList.showEmpty();
	                }
	                
	        	
	    		}
	    	}
    	}
    }
	
}
