/*
 * Connects the Facebook Android SDK to a script layer: every public operation takes the name of a
 * script callback and answers by passing a "callJS#name(args)" string to eSVGThread.respToCpp.
 * Login runs through login, which opens or reuses the active session. State changes then reach
 * call(), which on OPENED starts getUserData, and that reports the profile fields and clears
 * m_loginCallback. The feed, like, privacy, photo and permission methods each send one async Graph
 * request on Session.getActiveSession() and answer from its completion callback; most of them do
 * nothing when there is no active session. The host must pass activity results through
 * onActivityResult so that login, permission and native share-dialog flows can finish, and it must
 * set the public activity field before CheckAndAskPermissions runs.
 */
package lt.quabetor.android.lifepilot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import lt.quabetor.android.esvg.eSVGThread;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Session.StatusCallback so that login can pass this object as the callback of its open
 * requests and receive each session state change in call().
 */
public class LPFacebook implements Session.StatusCallback {
	/**
	 * Result codes passed as the first callback argument: 0 on success, 1 when login fails in
	 * call(), 2 when getUserData gets no user, and 3 for cancels and errors in the other
	 * operations.
	 */
	private static final int FACE_ERR_SUCCESS = 0;
	private static final int FACE_ERR_LOGIN = 1;
	private static final int FACE_ERR_REVOKE = 2;
	private static final int FACE_ERR_CANCEL = 3;
	/**
	 * Set by login and read by call() and getUserData. While it is null, call() ignores every
	 * state change, and getUserData sets it back to null once it has reported.
	 */
	private String m_loginCallback = null; 
	/**
	 * Only one share dialog is tracked: a new shareDialog call overwrites this before the result
	 * of an earlier one reaches onActivityResult.
	 */
	private String m_shareDialogCallback = null; 

	/**
	 * Used only as the Activity of the NewPermissionsRequest in CheckAndAskPermissions; the
	 * constructor does not set it.
	 */
	public Activity activity = null;
	private List<String> loginPerms = null;
	/**
	 * Logs the granted and demanded permissions and then runs the subset check, which only logs.
	 * User data is fetched in either case, and the callback then removes itself.
	 */
	private Session.StatusCallback loginClb = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
					Log.d("LifePilot", "++login call Facebook NewPermissionsRequest void call="+state.toString()+", "+state.name()+", "+state.isOpened());
					List<String> permissions = session.getPermissions();
					int i=0;
					for (String perm : permissions) {
						Log.d("LifePilot", "Facebook login after NewPermissionsRequest. List sessions permissions at inx="+i+": "+perm+", ");
						++i;
					}
					Log.d("LifePilot", "--login call Facebook NewPermissionsRequest void call="+state.toString()+", "+state.name()+", "+state.isOpened());
					i=0;
					for (String perm : loginPerms) {
						Log.d("LifePilot", "Facebook login after NewPermissionsRequest. List demanded permissions at inx="+i+": "+perm+", ");
						++i;
					}
					if (!isSubsetOf(loginPerms, permissions)) {
						Log.d("LifePilot", "Facebook login after NewPermissionsRequest. Still no permissions!");
					}
					Log.d("LifePilot", "Facebook login after NewPermissionsRequest. Permission are ok, getting user data");
					getUserData(session);
					// Removing itself after the fetch keeps later state changes of the same
					// session from fetching the user data again.
					session.removeCallback(loginClb);
		}
	};
	/**
	 * Together with publishPermClbJS, holds the state of the single permission request
	 * CheckAndAskPermissions has in flight; a second call overwrites both.
	 */
	private List<String> publishPerm = null;
	private String publishPermClbJS = null;
	/**
	 * Registered on the session by CheckAndAskPermissions just before it requests new publish
	 * permissions, so it runs on the next state change of that session.
	 */
	private Session.StatusCallback publishPermClb = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
					List<String> permissions = session.getPermissions();
					int i=0;
					for (String perm : permissions) {
						Log.d("LifePilot", "Facebook CheckAndAskPermissions after NewPermissionsRequest. List sessions permissions at inx="+i+": "+perm+", ");
						++i;
					}
					Log.d("LifePilot", "--CheckAndAskPermissions NewPermissionsRequest void call="+state.toString()+", "+state.name()+", "+state.isOpened());
					i=0;
					Collection<String> myperms = publishPerm;
					for (String perm : myperms) {
						Log.d("LifePilot", "Facebook CheckAndAskPermissions after NewPermissionsRequest. List demanded permissions at inx="+i+": "+perm+", ");
						++i;
					}
					// The answer is 'ok' only if every demanded permission is now granted. For
					// example, demanded [publish_actions] against granted [email] gives 'no'.
					String permissionsOk = "ok";
					if (!isSubsetOf(myperms, permissions)) {
						permissionsOk = "no";
					}
					// Removed before answering so that each request gets exactly one reply, even
					// if the session changes state again.
					session.removeCallback(publishPermClb);
					// The callback name is concatenated unescaped; only the fixed 'ok' or 'no' goes
					// inside the quotes.
					String clb = "callJS#" + publishPermClbJS + "('" + permissionsOk + "')";
					Log.d("LifePilot", "Facebook CheckAndAskPermissions ask permissions callback="+clb);
					eSVGThread.respToCpp(clb);
		}
	};
	/**
	 * Set to true by login and to false by logout; call() reads it only to choose the log text
	 * when the session is CLOSED.
	 */
	private boolean m_loggedin = false;
	/**
	 * The helper is built with this object as its status callback; getUiHelper exposes it so the
	 * host can forward activity lifecycle events to it.
	 */
	private UiLifecycleHelper m_uiHelper;
	
	@SuppressLint("NewApi")
	public LPFacebook(Activity act) {
		m_uiHelper = new UiLifecycleHelper(act, this);	
	}
	public UiLifecycleHelper getUiHelper() {
		return m_uiHelper;
	}
	
	/**
	 * Stores the callback name, logs the app's signing key hashes, and then opens the session or
	 * reuses it. An already open session goes straight to getUserData; in every other case the
	 * result arrives later through call().
	 */
	@SuppressLint("NewApi")
	public void login(Activity act, String clb)
	{
		m_loginCallback = clb;
		m_loggedin = true;
		// The loop only logs, printing a Base64 SHA-1 digest of each signing certificate. Any
		// failure is caught and logged, so login goes on either way.
		try {
			String pack = act.getPackageName();
			PackageInfo info = act.getPackageManager().getPackageInfo(pack, PackageManager.GET_SIGNATURES);
			Log.d("LifePilot", "Facebook hashkey 1 check="+pack);
			for (Signature signature : info.signatures) {
				Log.d("LifePilot", "Facebook hashkey 1 signature="+signature);
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT appends a line break to the encoded text.
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.d("LifePilot", "Facebook hashkey 1="+keyHash);
			}
		} catch (Exception e) {
			Log.d("LifePilot", "Facebook hash exception 1="+e.toString());
		}
		// The session to use is, in order of preference, the active one, then one opened from the
		// token cache, then a fresh one, which then becomes the active session.
		Session session = Session.getActiveSession();
		Log.d("LifePilot", "Facebook login session "+session);
		if (session == null) {
			Log.d("LifePilot", "Facebook login session was null, create new session");
			session = Session.openActiveSessionFromCache(act);
			if (session == null) {  // nothing cached, create a new session
				session = new Session(act);
			}
			Session.setActiveSession(session);
		}

		Log.d("LifePilot", "Facebook login openForRead="+session.getState());
		if (!session.isOpened()) {
			if (session.getState() != SessionState.CLOSED_LOGIN_FAILED) {
				List<String> permissions = session.getPermissions();
				int i=0;
				for (String perm : permissions) {
					Log.d("LifePilot", "Facebook login. List sessions permissions at inx="+i+": "+perm+", ");
					++i;
				}
				Collection<String> myperms = Arrays.asList("email");
				i=0;
				for (String perm : myperms) {
					Log.d("LifePilot", "Facebook login. List demanded permissions at inx="+i+": "+perm+", ");
					++i;
				}
				Session.OpenRequest req = new Session.OpenRequest(act);
	    	    Log.d("LifePilot", "Facebook login, check session and request 0="+session+"; session="+session.isOpened());
	    	    // Extra permissions are asked for only when email has not been granted. A session
	    	    // with no permissions leads to a request for email, user_friends and user_likes; a
	    	    // session that already has email sends the request with no permission list.
	    	    if (!isSubsetOf(myperms, permissions)) {
	    	        Log.d("LifePilot", "Facebook login. Missing permissions, ask on login for 'email' and 'basic info'");
					List<String> askPermissions = new ArrayList<String>();
					askPermissions.add("email");
					askPermissions.add("user_friends");
					askPermissions.add("user_likes");
					req = req.setPermissions(askPermissions);
		    	    Log.d("LifePilot", "Facebook login, check session and request 1="+session+"; session="+session.isOpened());
	        }
				// Routing the request callback to this object makes the state changes it causes
				// reach call(), which checks them against m_loginCallback.
				req = req.setCallback(this);
	    	    Log.d("LifePilot", "Facebook login, check session and request 2="+session+"; session="+session.isOpened());
				// If openForRead throws for the session's current state, openActiveSession is
				// tried instead, with the login UI allowed and the same callback.
				try {
					session.openForRead(req);
				} catch (Exception e) {
					e.printStackTrace();
	    	        Session.openActiveSession(act, true, this);
				}
			} else {
				// After CLOSED_LOGIN_FAILED the session is not reopened; openActiveSession builds
				// a new active session instead.
				Session.openActiveSession(act, true, this);
			}
		} else {
				getUserData(session);
		}
	}
	
	/**
	 * Clears the cached token. When there is no active session, it makes one, activates it and
	 * closes it, so stored token data is cleared anyway.
	 */
	public void logout(Context context) {
		m_loggedin = false;
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			Session session1 = new Session(context);
			Session.setActiveSession(session1);
			session1.closeAndClearTokenInformation();
		}
	}
	
	@Override
	public void call(Session callSession, SessionState state, Exception exception) {
		if (m_loginCallback == null) {
    	    Log.d("LifePilot", "Facebook session m_loginCallback is not yet defined. So not extracting any data");
			return;
		}
		final Session session = callSession;
	    Log.d("LifePilot", "Facebook CALL session: "+callSession+" state:"+state+" exception:"+exception);
	    if (session == null || !session.isOpened()) {
	    	if (state == SessionState.CLOSED_LOGIN_FAILED) {
				String clb = String.format("callJS#%s('%d')", m_loginCallback, FACE_ERR_LOGIN);
	    	    Log.d("LifePilot", "Facebook CALL callback LOGIN_FAILED close and clear session");
	    	    callSession.closeAndClearTokenInformation();
	    	    Log.d("LifePilot", "Facebook CALL callback LOGIN_FAILED: "+clb);
	    	    eSVGThread.respToCpp(clb);
	    	} else if (state == SessionState.CLOSED) {  // dingo sesija su activiti
				if (m_loggedin) {
					Log.d("LifePilot", "Facebook CALL session died");
				} else {
					Log.d("LifePilot", "Facebook CALL session closed");
				}
			}
		} else {
	    	if (state == SessionState.OPENED) {
	    		getUserData(callSession);
	    	}
		}
	}
	
	/**
	 * Sends GET /{postId} with fields=privacy. On success it answers code 0 with the "value" field
	 * when privacy is a JSON object, or otherwise the property as text, so {"value":"EVERYONE"}
	 * gives 'EVERYONE'. An error answers code 3 with the escaped error message, and the code is
	 * written without quotes.
	 */
	public void getPostPrivacyById(final Activity act, String postId, final String callback)
	{
		Session session = Session.getActiveSession();
		if (session != null) {
			Bundle params = new Bundle();
			params.putString("fields", "privacy");
			Request privacy = new Request(session, "/" + postId, params, HttpMethod.GET, new Request.Callback()
			{
				@Override
				public void onCompleted(Response response) {
					String clb;
					if (response.getError() != null) {
						clb = "callJS#" + callback + "("+FACE_ERR_CANCEL+", '"+jsEscape(response.getError().getErrorMessage())+"')";
					} else {
						Object p = response.getGraphObject().getProperty("privacy");
						// A missing privacy property is turned into the text "null" by the string
						// concatenation.
						String value = p instanceof JSONObject ? ((JSONObject) p).optString("value") : "" + p;
						clb = "callJS#" + callback + "("+FACE_ERR_SUCCESS+", '"+jsEscape(value)+"')";
					}
					Log.d("LifePilot", "Facebook 'privacy' callback: "+clb);
					eSVGThread.respToCpp(clb);
				}
			});
			privacy.executeAsync();
		}
	}
	
	/**
	 * Shows the native share dialog. Its result does not come back here: it arrives through
	 * onActivityResult, which answers using m_shareDialogCallback.
	 */
	public void shareDialog(Activity act, String name, String caption, String description, String link, String urlPicture, String callback)
	{
		m_shareDialogCallback = callback;
        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(act)
		.setLink(link)
		.setName(name)
		.setCaption(caption)
		.setDescription(description)
		.setPicture(urlPicture)
		.build();
        // Tracking the pending call lets the UI helper match the later activity result to this
        // dialog and pass it to the FacebookDialog.Callback in onActivityResult.
        m_uiHelper.trackPendingDialogCall(shareDialog.present());
	}
	
	/**
	 * Shows the web feed dialog on the active session. It answers with quoted code 0 and the post
	 * id when post_id is present, and with code 3 when there is no post id, when the user cancels,
	 * or on any other error.
	 */
	public void publishFeedDialog(Activity act, String name, String caption, String description, String link, String urlPicture, String callback)
	{
		Bundle params = new Bundle();
	    params.putString("name", name);
	    params.putString("caption", caption);
	    params.putString("description", description);
	    params.putString("link", link);
	    params.putString("picture", urlPicture);

		final String cbStr = callback;
		Session session = Session.getActiveSession();
	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(act,
	            session,
	            params))
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	            @Override
	            public void onComplete(Bundle values,
	                FacebookException error) {
	                if (error == null) {
	                    // When the story is posted, echo the success
	                    // and the post Id.
						String postId = values.getString("post_id");
	                    if (postId != null) {
							String clb = String.format("callJS#%s('%d', '%s')", cbStr, FACE_ERR_SUCCESS, jsEscape(postId));
							Log.d("LifePilot", "Facebook callback FACE_ERR_SUCCESS: "+clb);
			        	    eSVGThread.respToCpp(clb);
	                    } else {
							String clb = String.format("callJS#%s('%d')", cbStr, FACE_ERR_CANCEL);
							Log.d("LifePilot", "Facebook callback FACE_ERR_CANCEL: "+clb);
			        	    eSVGThread.respToCpp(clb);
	                    }
	                } else if (error instanceof FacebookOperationCanceledException) {
	                    // User clicked the "x" button
						String clb = String.format("callJS#%s('%d')", cbStr, FACE_ERR_CANCEL);
						Log.d("LifePilot", "Facebook callback FACE_ERR_CANCEL 2: "+clb);
		        	    eSVGThread.respToCpp(clb);
	                } else {
	                    // Generic, ex: network error
						String clb = String.format("callJS#%s('%d')", cbStr, FACE_ERR_CANCEL);
						Log.d("LifePilot", "Facebook callback network error: "+clb);
		        	    eSVGThread.respToCpp(clb);
	                }
	            }

	        })
	        .build();
	    feedDialog.show();		
	}
	
	private static String jsEscape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true when every element of subset occurs in superset, so an empty subset always
	 * passes and duplicates do not matter; each lookup uses superset.contains.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}

	
	
	
	
	/**
	 * Posts to /me/feed, adding only the arguments that are neither null nor empty. Success needs
	 * a non-empty String id in the response, which is then answered with code 0. A missing id, or
	 * a Graph error that also carries the escaped message, gives code 3; codes are not quoted.
	 */
	public void PostFeed(final String callback, String aMsg, String aLink, String aPicture, String aName, String aCaption, String aDescription, String aPlaceID)
	{
		Session session = Session.getActiveSession();
		if (session != null) {
            Bundle params = new Bundle();
            if (aMsg != null && !aMsg.equals("")) {
                params.putString("message", aMsg);
            }
            if (aLink != null && !aLink.equals("")) {
                params.putString("link", aLink);
            }
            if (aPicture != null && !aPicture.equals("")) {
                params.putString("picture", aPicture);
            }
            if (aName != null && !aName.equals("")) {
            	params.putString("name", aName);
            }
            if (aDescription != null && !aDescription.equals("")) {
            	params.putString("description", aDescription);
            }
            if (aCaption != null && !aCaption.equals("")) {
            	params.putString("caption", aCaption);
            }
            if (aPlaceID != null && !aPlaceID.equals("")) {
            	params.putString("place", aPlaceID);
            }
            Request post = new Request(session, "/me/feed", params, HttpMethod.POST, new Request.Callback()
            {
				@Override
				public void onCompleted(Response response) {
					String clb;
        	    	if (response.getError() != null) {
        	    		clb = "callJS#" + callback + "("+FACE_ERR_CANCEL+", '"+jsEscape(response.getError().getErrorMessage())+"')";
     				Log.d("LifePilot", "Facebook 'post' callback Error="+response.getError().getErrorMessage());
     				eSVGThread.respToCpp(clb);
        	    	} else {
        	    			Object graphResponse = response.getGraphObject().getProperty("id");
     						if (graphResponse == null || !(graphResponse instanceof String) || TextUtils.isEmpty((String) graphResponse)) {
     							clb = String.format("callJS#%s(%d)", callback, FACE_ERR_CANCEL);
     							Log.d("LifePilot", "Facebook 'post' callback network error");
     							eSVGThread.respToCpp(clb);
        	    	        	
     						} else {
                        		String postID = "" + graphResponse;
     							clb = String.format("callJS#%s(%d, '%s')", callback, FACE_ERR_SUCCESS, jsEscape(postID));
     							Log.d("LifePilot", "Facebook 'post' callback FACE_ERR_SUCCESS: "+clb);
     							eSVGThread.respToCpp(clb);
        	    			}
        	    	}
				}
            });
            post.executeAsync();
		}
	}

	
	
	
	
	/**
	 * Lists likes from /me/likes, or checks a single page under /me/likes/{pageId}. Each id is
	 * escaped and followed by a bar, so ids 1 and 2 give '1|2|' and an empty data array gives ''.
	 * A parsing exception is only printed and sends no answer.
	 */
	public void ListLikes(final String callback, String aPageID)
	{
		Session session = Session.getActiveSession();
		if (session != null) {
			String action = "/me/likes";
            // A null page id asks for the full list; an empty string still appends a slash.
            if (aPageID != null) {
               action += "/" + aPageID; 
            }
            Request likesList = new Request(session, action, null, HttpMethod.GET, new Request.Callback()
            {				
				@Override
				public void onCompleted(Response response) {
					String clb;
        	    	if (response.getError() != null) {
        	    		clb = "callJS#" + callback + "("+FACE_ERR_CANCEL+", '"+jsEscape(response.getError().getErrorMessage())+"')";
     				Log.d("LifePilot", "Facebook 'like' callback Error="+response.getError().getErrorMessage());
     				eSVGThread.respToCpp(clb);
        	    	} else {
        	    		try {
							JSONObject jResp = response.getGraphObject().getInnerJSONObject();
		    	    		JSONArray arr = jResp.getJSONArray("data");
		    	    		String list = "";
		    	    	    for (int i = 0; i < arr.length(); i++)
		    	    	    {
		    	    	        JSONObject o = arr.getJSONObject(i);
		    	    	        list += jsEscape(o.getString("id")) + "|";
		    	    	    }
							final String fullClb = "callJS#" + callback + "("+FACE_ERR_SUCCESS+",'" + list + "')";
							Log.d("LifePilot", "Facebook listing likes resp="+fullClb);
							eSVGThread.respToCpp(fullClb);
						} catch (Exception e) {
							e.printStackTrace();
						}
        	    	}
				}
            });
            likesList.executeAsync();
		}
	}
	
	
	
	
	
	/**
	 * Posts an og.likes action with the given link as its object, and answers with the new action
	 * id (code 0) or with code 3, following the same rules as PostFeed.
	 */
	public void Like(final String callback, String aLink)
	{
		Session session = Session.getActiveSession();
		if (session != null) {
            Bundle params = new Bundle();
            params.putString("object", aLink);
            Request like = new Request(session, "/me/og.likes", params, HttpMethod.POST, new Request.Callback()
            {				
				@Override
				public void onCompleted(Response response) {
					String clb;
        	    	if (response.getError() != null) {
        	    		clb = "callJS#" + callback + "("+FACE_ERR_CANCEL+", '"+jsEscape(response.getError().getErrorMessage())+"')";
     				Log.d("LifePilot", "Facebook 'like' callback Error="+response.getError().getErrorMessage());
     				eSVGThread.respToCpp(clb);
        	    	} else {
       					Object graphResponse = response.getGraphObject().getProperty("id");
    					if (graphResponse == null || !(graphResponse instanceof String) || TextUtils.isEmpty((String) graphResponse)) {
    						clb = String.format("callJS#%s(%d)", callback, FACE_ERR_CANCEL);
    						Log.d("LifePilot", "Facebook 'like' callback network error");
    						eSVGThread.respToCpp(clb);
       	    	        	
    					} else {
                       		String likeID = "" + graphResponse;
    						clb = String.format("callJS#%s(%d, '%s')", callback, FACE_ERR_SUCCESS, jsEscape(likeID));
    						Log.d("LifePilot", "Facebook 'like' callback FACE_ERR_SUCCESS: "+clb);
    						eSVGThread.respToCpp(clb);
       	    			}
        	    	}
				}
            });
            like.executeAsync();
		}
	}
	/**
	 * When every asked permission is already granted, it answers 'ok' at once. Otherwise it stores
	 * the callback name and the list, registers publishPermClb, and asks for publish permissions,
	 * so the answer arrives later. With no active session nothing is sent.
	 */
	public void CheckAndAskPermissions(String aCallBack, List<String> aAskPermissions) {
		Session session = Session.getActiveSession();
		Log.d("LifePilot", "Facebook CheckAndAskPermissions, session info: "+session);
        if (session != null) {
			List<String> permissions = session.getPermissions();
			int i=0;
			for (String perm : permissions) {
				Log.d("LifePilot", "Facebook CheckAndAskPermissions. List sessions permissions at inx="+i+": "+perm+", ");
				++i;
			}
			publishPermClbJS = aCallBack;
			publishPerm = aAskPermissions;
			i=0;
			for (String perm : publishPerm) {
				Log.d("LifePilot", "Facebook CheckAndAskPermissions. List demanded permissions at inx="+i+": "+perm+", ");
				++i;
			}
			if (!isSubsetOf(publishPerm, permissions)) {
    	        Log.d("LifePilot", "Facebook CheckAndAskPermissions. Not a subset, so ask for permissions again");
				Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, aAskPermissions);

		        // The callback has to be registered before the request is made, so that the state
		        // change the request causes is not missed.
		        session.addCallback(publishPermClb);
		        Log.d("LifePilot", "+++++CheckAndAskPermissions requestNewPublishPermissions");
	    			session.requestNewPublishPermissions(request);
			        Log.d("LifePilot", "-----CheckAndAskPermissions requestNewPublishPermissions");
			} else {
				String clb = "callJS#" + aCallBack + "('ok')";
				Log.d("LifePilot", "Facebook CheckAndAskPermissions permissions were already given callback="+clb);
	    	    eSVGThread.respToCpp(clb);
			}
		}
	}
	/**
	 * Uploads the file as a photo on the active session and adds the description as its message.
	 * Success answers code 0 with the escaped photo id; an error, a missing graph object or an
	 * empty id answers code 3. The declared exception comes from newUploadPhotoRequest opening the
	 * file.
	 */
	public void postImageToTimeline(File photo, String description, final String callback) throws FileNotFoundException {

        Request.Callback uploadPhotoRequestCallback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
            	if (response.getError() == null && response.getGraphObject() != null)
            	{
					Object graphResponse = response.getGraphObject().getProperty("id");
					if (graphResponse == null || !(graphResponse instanceof String) || TextUtils.isEmpty((String) graphResponse)) {
						String clb = String.format("callJS#%s(%d)", callback, FACE_ERR_CANCEL);
						Log.d("LifePilot", "Facebook callback network error");
						eSVGThread.respToCpp(clb);
					} else {
                		String fbPhotoAddress = "" + graphResponse;
                		String clb = String.format("callJS#%s(%d, '%s')", callback, FACE_ERR_SUCCESS, jsEscape(fbPhotoAddress));
                		Log.d("LifePilot", "Facebook callback FACE_ERR_SUCCESS: "+clb);
            	    	eSVGThread.respToCpp(clb);
            		}
            	} else {
            		String clb = String.format("callJS#%s(%d)", callback, FACE_ERR_CANCEL);
        	    	Log.d("LifePilot", "Facebook callback Error="+response.getError());
        	    	eSVGThread.respToCpp(clb);
            	}
            }
        };

		Session session = Session.getActiveSession();
        Request request = Request.newUploadPhotoRequest(session, photo, uploadPhotoRequestCallback);
        // The message goes into the request's own parameter bundle, which is then set back on the
        // request before it runs.
        Bundle parameters = request.getParameters();
        parameters.putString("message", description);
        request.setParameters(parameters);
        request.executeAsync();
	}
	
	/**
	 * First hands the result to the UI helper so a pending share dialog can answer through
	 * m_shareDialogCallback. It then passes the result to the active session for login and
	 * permission flows, returning the session's answer, or false when there is no session.
	 */
	public boolean onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		m_uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
				String clb = String.format("callJS#%s('%d')", m_shareDialogCallback, FACE_ERR_CANCEL);
				Log.d("LifePilot", "Facebook callback onError: "+clb);
	    	    eSVGThread.respToCpp(clb);
	        }
	
            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            	// A dialog that ends without completing is answered with code 3; a completed one
            	// returns the escaped post id, which may be null and then prints as null.
            	boolean complete = FacebookDialog.getNativeDialogDidComplete(data);
                Log.i("Activity", "Success!");
                if (complete) {
                	String postid = FacebookDialog.getNativeDialogPostId(data);
					String clb = String.format("callJS#%s('%d', '%s')", m_shareDialogCallback, FACE_ERR_SUCCESS, jsEscape(postid));
					Log.d("LifePilot", "Facebook callback FACE_ERR_SUCCESS: "+clb);
	        	    eSVGThread.respToCpp(clb);
                } else {
					String clb = String.format("callJS#%s('%d')", m_shareDialogCallback, FACE_ERR_CANCEL);
					Log.d("LifePilot", "Facebook callback FACE_ERR_CANCEL: "+clb);
	        	    eSVGThread.respToCpp(clb);
                }
            }
        });
	    Session activeSession = Session.getActiveSession();
	    Log.d("LifePilot", "Facebook resume login session "+activeSession);
	    boolean isOK = false;
	    if (activeSession != null) {
    	    // Only the low 16 bits are kept, so 65536 + 123 becomes 123, letting the session match
    	    // its own request code even if the code was offset in its upper bits.
    	    requestCode %= 65536;
    	    isOK = activeSession.onActivityResult(act, requestCode, resultCode, data); 
	    }
		return isOK;
	}
	/**
	 * Asks for /me in a batch and answers only if this session is still the active one. A user
	 * gives code 0 followed by id, access token, email, first name, last name, birthday and
	 * gender; no user gives code 2 and clears the token. Either way the login callback name is
	 * then cleared.
	 */
	private void getUserData(Session userSession) {
		final Session session = userSession;
    	 Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

    		 // callback after Graph API response with user object
    		 @Override
    		 public void onCompleted(GraphUser user, Response response) {
					Log.d("LifePilot", "Facebook request onCompleted");
    			 if (session == Session.getActiveSession()) {
					Log.d("LifePilot", "Facebook session == Session.getActiveSession()");
    				 if (user != null) {
    					 String firstName = user.getFirstName();
    					 String lastName = user.getLastName();
    					 String id = user.getId();
    					 // Properties the response does not contain come back null and are printed
    					 // as null in the answer.
    					 String email = (String) user.getProperty("email");
    					 String birth_day = (String) user.getProperty("birthday");
    					 String gender = (String) user.getProperty("gender");
    					 String clb = String.format("callJS#%s('%d', '%s', '%s', '%s', '%s', '%s', '%s', '%s')", m_loginCallback, FACE_ERR_SUCCESS, jsEscape(id),
    					 jsEscape(session.getAccessToken()), jsEscape(email), jsEscape(firstName), jsEscape(lastName), jsEscape(birth_day), jsEscape(gender));
    					 // The log line repeats the answer with the access token masked and
    					 // without escaping.
    					 Log.d("LifePilot", "Facebook callback: "+String.format("callJS#%s('%d', '%s', '%s', '%s', '%s', '%s', '%s', '%s')", m_loginCallback, FACE_ERR_SUCCESS, id,
        					 "ACCESS_TOKEN_NOT_SHOWN", email, firstName, lastName , birth_day, gender));
    					 eSVGThread.respToCpp(clb);
    				 } else {
    					 String clb = String.format("callJS#%s('%d')", m_loginCallback, FACE_ERR_REVOKE);
    					 Log.d("LifePilot", "Facebook callback LOGIN_FAILED close and clear session at getUserData");
    					 session.closeAndClearTokenInformation();
    					 Log.d("LifePilot", "Facebook callback LOGIN_FAILED at getUserData:"+clb);
    					 eSVGThread.respToCpp(clb);
    				 }
    				 // Cleared only inside the active-session branch; if a different session is
    				 // active by then, the callback name stays set and nothing is sent.
    				 m_loginCallback = null;
    			 }
    		 }
    	}); 
		Request.executeBatchAsync(request);
}
}
