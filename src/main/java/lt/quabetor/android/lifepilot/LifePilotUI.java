/*
 * Shows native Android dialogs for the scripting side and sends each answer back as a string
 * through eSVGThread.respToCpp. Every reply is a caller-given prefix followed by the entered
 * value, so the receiver can tell which request it answers. The prefixes live in instance fields
 * shared across dialogs, so the prefix in effect when a button is pressed comes from the most
 * recent call. Methods return as soon as the dialog is shown, and the answer arrives later in the
 * button click handlers. Yes/no and note dialogs also clear iLPMain.iShowingGUIElement when a
 * button closes them.
 */
package lt.quabetor.android.lifepilot;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Calendar;

import lt.quabetor.android.esvg.eSVGThread;

public class LifePilotUI {
	public Context iContext;
	private String iYesNoDialogResp = "yes";//prefix put before the response of the current dialog
	/**
	 * Reply words for the Yes and No buttons, replaced on each YesNoDialog call.
	 */
	private String iYesNoDialogResp_Yes = "yes";	
	private String iYesNoDialogResp_No = "no";

	/**
	 * Prefix for InputDialog, ImageText, TwoLineDialog and PickDate replies; their Cancel buttons
	 * send nothing.
	 */
	private String iInputOkCancelResp = "cancel";
	private String iInputOkCancelResp_Yes = "ok";
	private String iInputOkCancelResp_No = "cancel";
	
	private eSVGThread iESVGThread = null;
	
	public LifePilotUI(Context context, eSVGThread aESVGThread){
		iContext = context;
		iESVGThread = aESVGThread;
	}
	
	/**
	 * Empty button words fall back to Yes and No, and empty replies fall back to yes and no. For
	 * prefix q1# with an empty aRespYes, pressing Yes sends q1#yes. Always returns an empty
	 * string.
	 */
	public String YesNoDialog(String aHead, String aMsg, String aInsertBeforeResp, String aWordYes, String aWordNo, String aRespYes, String aRespNo){
		iYesNoDialogResp = aInsertBeforeResp;
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(iContext).create();
		
		String theHead = aHead;
		if(theHead.length() <=0 ) theHead = "";

		String yesWord = aWordYes;
		if(yesWord.length()<=0) yesWord = "Yes";
		String noWord = aWordNo;
		if(noWord.length()<=0) noWord = "No";
		iYesNoDialogResp_Yes = aRespYes;
		if(iYesNoDialogResp_Yes.length() <=0) iYesNoDialogResp_Yes = "yes";
		iYesNoDialogResp_No = aRespNo;
		if(iYesNoDialogResp_No.length() <=0) iYesNoDialogResp_No = "no";


		alertDialog.setTitle(theHead);
		alertDialog.setMessage(aMsg);
		alertDialog.setButton(yesWord, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String resp = iYesNoDialogResp_Yes;
				String respToCpp = iYesNoDialogResp + resp;
				eSVGThread.respToCpp(respToCpp);
				iESVGThread.iLPMain.iShowingGUIElement = false;
			}});
		alertDialog.setButton2(noWord, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String resp = iYesNoDialogResp_No;
				String respToCpp = iYesNoDialogResp + resp;
				eSVGThread.respToCpp(respToCpp);
				iESVGThread.iLPMain.iShowingGUIElement = false;
							}});
		alertDialog.show();
		return "";
	}
	
	/**
	 * Has a single OK button that sends nothing back; an empty heading becomes !.
	 */
	public void NoteDialog(String aHead, String aMsg){
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(iContext).create();
		String theHead = aHead;
		if(theHead.length() <=0 ) theHead = "!";

		alertDialog.setTitle(theHead);
		alertDialog.setMessage(aMsg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				iESVGThread.iLPMain.iShowingGUIElement = false;
			}});
		alertDialog.show();
	}
	

	/**
	 * Picks the widget from aType. date goes to PickDate, image_text shows nothing here, and any
	 * other type gets a one-line field whose input kind follows number, number_dec or pass, or
	 * plain text otherwise. Only Ok sends the prefix plus the field text; Cancel just hides the
	 * keyboard. Always returns an empty string.
	 */
	public String InputDialog(String aType, String aHead, String aMsg, String aInsertBeforeResp, String aWordYes, String aWordNo){
		iInputOkCancelResp = aInsertBeforeResp;
		
		String theHead = aHead;
		if(theHead.length() <=0 ) theHead = " ";

		String yesWord = aWordYes;
		if(yesWord.length()<=0) yesWord = "Ok";
		String noWord = aWordNo;
		if(noWord.length()<=0) noWord = "Cancel";

		if(aType.equals("date")){
			PickDate(theHead, aMsg, aInsertBeforeResp, yesWord, noWord);
		}else if(!aType.equals("image_text")){
			FrameLayout fl = new FrameLayout(iContext);
			final EditText input = new EditText(iContext);
			fl.addView(input, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT)
			);

			
			
			if(!aType.equals("text")){
				if(aType.equals("number") )
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
				else if(aType.equals("number_dec"))
					input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				else if(aType.equals("pass")){
					input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					input.setTransformationMethod(new PasswordTransformationMethod());
				}
			}

			// aMsg is the starting value of the field, not a message line.
			input.setText(aMsg);
			int position = input.length();
			input.setSelection(position);//cursor at the end of the text

			final AlertDialog alertDialog = new AlertDialog.Builder(iContext).create();
			alertDialog.setTitle(theHead);
			alertDialog.setView(fl);
			
			alertDialog.setButton(yesWord, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String resp = input.getText().toString();
					String respToCpp = iInputOkCancelResp + resp; 
					eSVGThread.respToCpp(respToCpp);
					// Hides the soft keyboard that was forced open when the dialog appeared.
					InputMethodManager mgr = (InputMethodManager) iESVGThread.iLPMain.getSystemService(Context.INPUT_METHOD_SERVICE);
				    if(iESVGThread.iLPMain.getResources().getConfiguration().keyboard == 
				 		   Configuration.KEYBOARD_NOKEYS){ //only when there is no hardware keyboard
					    	mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
				}

			});
			alertDialog.setButton2(noWord, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					InputMethodManager mgr = (InputMethodManager) iESVGThread.iLPMain.getSystemService(Context.INPUT_METHOD_SERVICE);
				    if(iESVGThread.iLPMain.getResources().getConfiguration().keyboard == 
				 		   Configuration.KEYBOARD_NOKEYS){ //only when there is no hardware keyboard
					    	mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}					
				}});
			
			alertDialog.show();
			// Forcing the soft keyboard open lets typing start at once; both button handlers hide
			// it again.
			InputMethodManager mgr = (InputMethodManager) iESVGThread.iLPMain.getSystemService(Context.INPUT_METHOD_SERVICE);
		    if(iESVGThread.iLPMain.getResources().getConfiguration().keyboard == 
		 		   Configuration.KEYBOARD_NOKEYS){ //only when there is no hardware keyboard
		    	mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		    }
		}
		return "";
	}
	
	/**
	 * Shows the image decoded from aFilePath above a multi-line field holding value. A file that
	 * cannot be read or decoded leaves the image empty, and the dialog is still shown. Ok sends
	 * the prefix plus the text, and Cancel sends nothing. Unlike the other input dialogs, this one
	 * neither forces nor hides the soft keyboard.
	 */
	public void ImageText(String aType, String aInsertBeforeResp, String prompt, String value, String callback, String aWordYes, String aWordNo, String aFilePath){
		iInputOkCancelResp = aInsertBeforeResp;
		
		String theHead = prompt;

		String yesWord = aWordYes;
		if(yesWord.length()<=0) yesWord = "Ok";
		String noWord = aWordNo;
		if(noWord.length()<=0) noWord = "Cancel";

		
		
			// TableLayout stacks its children vertically, so the image sits above the text field.
			TableLayout fl = new TableLayout(iContext);
			ImageView img = new ImageView(iContext);
			final EditText input2 = new EditText(iContext);
			input2.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE //enter adds a line break instead of submitting
			);
			Bitmap bm = null;
			try{
				FileInputStream is = new FileInputStream(aFilePath);
				BufferedInputStream bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			if(bm != null) img.setImageBitmap(bm);
			input2.setText(value);
			
			img.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT)
			);
			input2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT)
			);
			fl.addView(img);
			fl.addView(input2);
			
			

			final AlertDialog alertDialog = new AlertDialog.Builder(iContext).create();
			alertDialog.setTitle(theHead);
			alertDialog.setView(fl);
			
			alertDialog.setButton(yesWord, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String resp2 = input2.getText().toString();
					String respToCpp = iInputOkCancelResp + resp2;
					iESVGThread.respToCpp(respToCpp);
				}

			});
			alertDialog.setButton2(noWord, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						
				}});
			
			alertDialog.show();
	}	
	

	/**
	 * Asks for two values under prompt1 and prompt2. number_number makes both fields numeric,
	 * string_pass masks the second, and any other type leaves both as plain text. Ok sends the
	 * prefix, the first value, #, then the second value, so prefix login# with a and b gives
	 * login#a#b; a # typed inside a value is sent as is. Cancel only hides the keyboard.
	 */
	public void TwoLineDialog(String aType, String aInsertBeforeResp, String prompt1, String value1, String prompt2, String value2, String callback, String aWordYes, String aWordNo){
		iInputOkCancelResp = aInsertBeforeResp;
		
		String yesWord = aWordYes;
		if(yesWord.length()<=0) yesWord = "Ok";
		String noWord = aWordNo;
		if(noWord.length()<=0) noWord = "Cancel";

		
		
			TableLayout fl = new TableLayout(iContext);
			TextView text1 = new TextView(iContext);
			final EditText input1 = new EditText(iContext);
			TextView text2 = new TextView(iContext);
			final EditText input2 = new EditText(iContext);
			
			if(aType.equals("number_number")){
				input1.setInputType(InputType.TYPE_CLASS_NUMBER);
				input2.setInputType(InputType.TYPE_CLASS_NUMBER);				
			}else if(aType.equals("string_pass")){
				input2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				input2.setTransformationMethod(new PasswordTransformationMethod());

			}
			text1.setText(prompt1);			
			input1.setText(value1);
			text2.setText(prompt2);
			input2.setText(value2);
			
			text1.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT)
			);
			text2.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT)
			);
			input1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT)
			);
			input2.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT)
			);
			fl.addView(text1);
			fl.addView(input1);
			fl.addView(text2);
			fl.addView(input2);
			
			

			final AlertDialog alertDialog = new AlertDialog.Builder(iContext).create();
			alertDialog.setTitle(" ");
			alertDialog.setView(fl);
			
			alertDialog.setButton(yesWord, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String resp1 = input1.getText().toString();
					String resp2 = input2.getText().toString();
					String respToCpp = iInputOkCancelResp + resp1 + "#" +  resp2;
					eSVGThread.respToCpp(respToCpp);
					InputMethodManager mgr = (InputMethodManager) iESVGThread.iLPMain.getSystemService(Context.INPUT_METHOD_SERVICE);
				    if(iESVGThread.iLPMain.getResources().getConfiguration().keyboard == 
				 		   Configuration.KEYBOARD_NOKEYS){ //only when there is no hardware keyboard
					    	// Both fields share the dialog window, so the first field's token is
					    	// enough to hide the keyboard.
					    	mgr.hideSoftInputFromWindow(input1.getWindowToken(), 0);
					}
				}

			});
			alertDialog.setButton2(noWord, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					InputMethodManager mgr = (InputMethodManager) iESVGThread.iLPMain.getSystemService(Context.INPUT_METHOD_SERVICE);
				    if(iESVGThread.iLPMain.getResources().getConfiguration().keyboard == 
				 		   Configuration.KEYBOARD_NOKEYS){ //only when there is no hardware keyboard
					    	mgr.hideSoftInputFromWindow(input1.getWindowToken(), 0);
					}		
				}});
			// The keyboard is forced open before show, and only when the device has no hardware
			// keyboard.
			InputMethodManager mgr = (InputMethodManager) iESVGThread.iLPMain.getSystemService(Context.INPUT_METHOD_SERVICE);
		    if(iESVGThread.iLPMain.getResources().getConfiguration().keyboard == 
		 		   Configuration.KEYBOARD_NOKEYS){ //only when there is no hardware keyboard
		    	mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		    }
			alertDialog.show();
	}
	
	/**
	 * Opens a date picker preset from aMsg, or from today when aMsg does not split into at least
	 * three parts.
	 */
	public void PickDate(String aHead, String aMsg, String aInsertBeforeResp, String aWordYes, String aWordNo){
		// -1970 marks that no date was parsed, and the block below replaces it with today's date.
		int year = -1970;
		int month = 1;
		int day = 1;
		
		//accepts dd-mm-yyyy, dd/mm/yyyy or dd:mm:yyyy
		String[] splt = aMsg.split("\\-");
		// Falls back to slash, then colon, while the previous separator gave fewer than three
		// parts. Parts beyond the third are ignored, and a part that is not a number throws
		// NumberFormatException out of this method.
		if(splt.length <= 2) splt = aMsg.split("\\/");
		if(splt.length <= 2) splt = aMsg.split("\\:");
		if(splt.length > 2){
			day = Integer.parseInt(splt[0]);
			// The picker counts months from zero, so month 3 in the text becomes 2.
			month = Integer.parseInt(splt[1])-1;
			year = Integer.parseInt(splt[2]);
		}
		

		if(year == -1970){
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
		}
		
		DatePickerDialog d = new DatePickerDialog(iContext,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int month, int day) {
						String _date_ = "";
						// Turns the zero-based month back into a calendar month and pads day and
						// month to two digits, so day 5 with month index 2 gives 05-03- before the
						// year.
						month++;
						if(day < 10) _date_+="0";
						_date_ += day + "-";
						if(month < 10) _date_+="0";
						_date_ += month + "-";
						// The year gets a leading zero only below 10, so larger years are sent as
						// they are.
						if(year < 10) _date_+="0"; 
						_date_ += year;

						// Uses the shared prefix that InputDialog set before calling this method.
						String respToCpp = iInputOkCancelResp + _date_;
						eSVGThread.respToCpp(respToCpp);
					}
				},
				year, month, day);
		d.show();
	}
	
}
