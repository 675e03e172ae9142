/*
 * Runs on the handler's looper and turns '#'-separated command strings from the native side into
 * dialogs, menus and key locking on the main activity. Each Message carries its command under the
 * "msg" key. The first field picks the module and the second picks the action. Dialog actions give
 * LifePilotUI a prefix "__resp#<module>#<action>#<callback>#" built from those fields. iLPMain
 * must be set before any message arrives.
 */
package lt.quabetor.android.lifepilot;

import android.os.Handler;
import android.os.Message;

import lt.quabetor.android.esvg.eSVGThread;

///////////////////////////////
public class LPUIMsgHandler 
	extends Handler
{
	/**
	 * Set by the owner after construction; handleMessage dereferences it for gui and phone
	 * commands.
	 */
	public LifePilotMain iLPMain = null;
	public LPUIMsgHandler()
	{
	}
	
	////////////////////////////////////////////////
	@Override
    public void handleMessage
    (
    	Message aMsg
    )
	{
		String aMsgFromCpp =  aMsg.getData().getString("msg");
		// Commands containing "right_button" are handled without being printed.
		if (aMsgFromCpp.indexOf("right_button") == -1)
		{
			System.out.println("UI HANDLER Messsaaage:"+aMsgFromCpp);
		}
				
		// The '#' is escaped for the regular expression. split drops trailing empty fields, so
		// "gui#input#string#Enter search text:#ds#<callback>###" yields six fields.
		String splt[] = aMsgFromCpp.split("\\#");
		if (splt != null)
		{
			if (splt.length > 1)
			{
				// LifePilot UI elements
				// <module>#<action: note/yes_no/...>#<...
				String module = splt[0];
				String action = splt[1];
				// UI dialogs
				if (module.equals("gui"))
				{
					// --------------------------	
					if (splt.length > 2)
					{
						// Set for any gui command with more than two fields, whatever the action,
						// including one not handled below.
						this.iLPMain.iShowingGUIElement = true;
						LifePilotUI iUI = this.iLPMain.iESVGThread.iUI;
						// -----------------
						if (action.equals("note"))
						{	
							// note or note like button
							// gui#note#main#button_txt
							// ------------------
							// Wait
							// gui#note#wait#WAIT
							// gui#note#main#login/password_wrong
							iUI.NoteDialog("", splt.length > 3 ? splt[3] : "");
						}
						// -----------------
						else if (action.equals("right_button"))
						{
							if (splt.length > 3)
							{
								String  aBtnLabel = splt[2];
								String  aInsertBefore = splt[3];
							}
						}
						// -----------------
						// gui#yes_no#<callback>#<text>[#<yes word>#<no word>]
						else if (action.equals("yes_no"))
						{
							// For example, "gui#yes_no#cb7#Save?#Yes#No" gives callback "cb7",
							// text "Save?", prefix "__resp#gui#yes_no#cb7#" and the words Yes and
							// No. With fewer than six fields, both words stay empty.
							String callback = splt[2];
							String msg      = splt.length > 3 ? splt[3] : "";
							String insertBeforeResp = "__resp#"+module+"#"+action+"#"+callback+"#";
							String aWordYes = "";
							String aWordNo = "";
							if (splt.length > 5)
							{
								aWordYes = splt[4];
								aWordNo = splt[5];
							}
							iUI.YesNoDialog("", msg, insertBeforeResp, aWordYes, aWordNo, "", "");
						}
						// -----------------
						// gui#ok_cancel#<callback>#<text>#<caption>
						else if (action.equals("ok_cancel"))
						{	
							if (splt.length > 4)
							{
								String callback = splt[2];
								String msg      = splt[3];
								String head   = splt[4];
								String insertBeforeResp = "__resp#"+module+"#"+action+"#"+callback+"#";
								// Reuses the yes/no dialog with fixed Ok and Cancel labels and the
								// values "1" and "-1". Nothing is shown unless all five fields are
								// present.
								iUI.YesNoDialog(head, msg, insertBeforeResp, "Ok", "Cancel", "1", "-1");
							}
							
						}
						// -----------------
						// GUI:input editbox 
						// string
						// gui#input#string#Enter new file name:#test#<callback>#kel.svg#
						// gui#input#string#Enter search text:#ds#<callback>###
						// gui#input#long#Enter new file name:#test#<callback>
						else if (action.equals("input"))
						{
							if (splt.length > 5)
							{
								String type     = splt[2];
								
								// image_text needs seven fields, and its prefix always names
								// image_text. Other types need six fields and use fields 3 and 4
								// as name and content.
								if (type.equals("image_text"))
								{	
									// gui#input#image_text#_txt_enter_new_text_#<current_text>#<callback>#<img_file_name>
									if (splt.length > 6)
									{
										String value     = splt[4];
										String prompt    = splt[3];
										String callback  = splt[5];
										String file_name = splt[6];
										String insertBeforeResp = "__resp#"+module+"#image_text#"+callback+"#";
										iUI.ImageText(type, insertBeforeResp, prompt, value, callback, "OK", "Cancel", file_name);
										
									}
								}
								else
								{
									String name  = splt[3];
									String cont  = splt[4];
									String callback = splt[5];
									String insertBeforeResp = "__resp#"+module+"#"+action+"#"+callback+"#";
									iUI.InputDialog(type, name, cont, insertBeforeResp, "", "");
								}
							}
						}
						// -----------------
						// GUI:2xinput 
						// gui#number_number#<prompt1>#<value1>#<prompt2>#<value2>#<callback>
						// gui#string_pass#<prompt1>#<value1>#<prompt2>#<value2>#<callback>
						else if ((action.equals("number_number")) || (action.equals("string_pass")))
						{
							// Both two-field forms need seven fields, and the action string is
							// passed through as the dialog type.
							if (splt.length > 6)
							{
								String prompt1   = splt[2];
								String value1    = splt[3];
								String prompt2   = splt[4];
								String value2    = splt[5];
								String callback  = splt[6];
								String insertBeforeResp = "__resp#"+module+"#"+action+"#"+callback+"#";
								iUI.TwoLineDialog(action, insertBeforeResp, prompt1, value1, prompt2, value2, callback, "", "");
							}
							
						}
						// -----------------
						// gui#popup_list#<id>#...
						else if (
									(action.equals("popup_list"))
								   ||
									(action.equals("popup_search_list"))
								)
						{
							String popup_list_id = splt[2];
							eSVGThread.LOG(
								"aMsgFromCpp="+aMsgFromCpp);
							eSVGThread.LOG(
								"popup_list_id="+popup_list_id+
								", "+this.iLPMain.iESVGThread.iCurrPopupListID);

							// A repeated list id is ignored, so the same popup is not opened twice
							// in a row. Opening a list sets menu 8 and raises iLPCalledContextMenu
							// around openContextMenu, and the flag is lowered again afterwards in
							// either case.
							if (!popup_list_id.equals(this.iLPMain.iESVGThread.iCurrPopupListID))
							{
								this.iLPMain.iESVGThread.iCurrPopupListID = popup_list_id;
								eSVGThread.LOG(
									"iCurrPopupListID="+this.iLPMain.iESVGThread.iCurrPopupListID);

								this.iLPMain.iCurrMenu = 8;
								this.iLPMain.iLPCalledContextMenu = true;
								eSVGThread.LOG("+this.iLPMain.openContextMenu(iESVGControl);");
								this.iLPMain.openContextMenu(this.iLPMain.iESVGThread.iESVGControl);
								eSVGThread.LOG("-this.iLPMain.openContextMenu(iESVGControl);");
							} //jei tas pats id neleidzia
							else
							{
								eSVGThread.LOG("Same id of popup list, not launching:"+popup_list_id);
							}
							this.iLPMain.iLPCalledContextMenu = false;
						}
					}
				} //gui
				// phone#only_lock_keys / phone#only_unlock_keys: the hardware keys stop / go on reaching the app
				else if (module.equals("phone"))
				{
					// Any phone action other than only_lock_keys unlocks the keys.
					this.iLPMain.iKeysLocked = action.equals("only_lock_keys");
				}
			}
		} //splt
	} // handleMessages
}
/////////////////////////////////////////
