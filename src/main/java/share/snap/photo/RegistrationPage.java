/*
 * Registration screen that checks the form, sends the details to the server in the background, and
 * on success logs the new user in. The register click checks fields in a fixed order and stores
 * the request URL in urlreg, which CheckRegistration.doInBackground then reads. The background
 * step parses the reply into ruid and ruid_str, and onPostExecute reads them to choose between an
 * error toast, an "already registered" dialog or the login path. The login path updates the static
 * state on MainTabActivity, writes the name to a private file, closes this fragment and switches
 * to tab 2.
 */
package share.snap.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationPage extends Fragment{
	  Fragment frg;
	  ProgressDialog pdreg ;
 Button register;
 Button cancel;
 String nem;
 String eml;
 String pwd;
 String cpwd;
 EditText nm;
 EditText em;
 EditText pw;
 EditText cpw;
 String urlreg;
 String rsltguest;
 String rsltreg1;
 String rsltreg2;
 int ruid;
 String ruid_str;
 String siteurl;
 String nl = System.getProperty("line.separator");
 JSONObject json_data=null;
 JSONArray jArray;

 Functions fn = new Functions();

 /**
  * URLEncoder form-encodes the value, so "a b&c" becomes "a+b%26c". UTF-8 is always supported, so
  * the checked exception is only rethrown as unchecked.
  */
 private static String encodeParam(String value) {
	 try {
		 return URLEncoder.encode(value, "UTF-8");
	 } catch (UnsupportedEncodingException e) {
		 throw new IllegalStateException(e);
	 }
 }
 
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container,
     Bundle savedInstanceState) {
     	
     View view = inflater.inflate(R.layout.registration_page, container, false);
    
     siteurl = fn.getSiteURL();
     // This one dialog is reused for every validation message through AlertMessage.
     final AlertDialog altReg  = new AlertDialog.Builder(getActivity()).create();
     nm = (EditText) view.findViewById(R.id.TxtName);
     em = (EditText) view.findViewById(R.id.TxtEmailId);
     pw = (EditText) view.findViewById(R.id.TxtPwd);
     cpw = (EditText) view.findViewById(R.id.TxtConfrmPwd);
     cancel = (Button) view.findViewById(R.id.btnCancel);
     cancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
						// Cancel pops the back stack, so the previous fragment shows again and the
						// form data is dropped.
						FragmentManager fg = getActivity().getSupportFragmentManager();
						fg.popBackStack();
					}
	});
     register = (Button) view.findViewById(R.id.btnRegister);
     register.setOnClickListener(new View.OnClickListener() {
 		private void AlertMessage(String msg)
 		{
 			altReg.setMessage(msg);
 			altReg.setCanceledOnTouchOutside(true);
 			altReg.show();
 			
 		}
 		@Override
 		public void onClick(View v) 
 		{
 			nem=nm.getText().toString();
 			eml=em.getText().toString();
 			pwd=pw.getText().toString();
 			cpwd=cpw.getText().toString();

 			int nem1=nem.length();
 			int len1=pwd.length();
 			int len2=cpwd.length();
 			// The checks run in order and only the first failing one shows a message. Emptiness is
 			// tested before any length rule.
 			if(nem.equals("")||eml.equals("")|| pwd.equals("")||cpwd.equals(""))
 			{
 				AlertMessage("Please Fill All Data");
 				
 			}
 			else
 			{
 			// The name must be 3 to 10 characters inclusive: "Al" (2) is rejected and "Alice" (5)
 			// passes.
 			if(nem1<3 || nem1>10)
 			{
 				AlertMessage("Please Enter 'Profile Name' with Minimum 3 & Maximum 10 character");
 			}
 			else
 			{
 				String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
 	             
 			    if (!eml.trim().matches(expression)){
 				AlertMessage("Invalid Email");
 			}else
 					{
 						// The passwords must match before the minimum length of 6 is checked.
 						if(!pwd.equals(cpwd))
 						{
 							AlertMessage("Entered Passwords not Match");
 						}
 						else{
 							
 							if(len1<6 || len2<6)
 							{
 								AlertMessage("Please Enter Password with 6 minimum character");
 							}
 							else{
 								
 								String qName=encodeParam(nem);
 								String qEmail=encodeParam(eml);
 								String qPwd=encodeParam(pwd);
 								eml=eml.replaceAll(" ", "%20");
 								pwd=pwd.replaceAll(" ", "%20");
 								
 								// urlreg must be set before execute, because doInBackground reads
 								// this field instead of taking a parameter.
 								urlreg=siteurl+"registration.php?name="+qName+"&email="+qEmail+"&pwd="+qPwd;
 				     			CheckRegistration cr = new CheckRegistration();
			         			cr.execute();
 							}
 						}
 					}
 			}
 			}
 		}
 	});
 return view;
 }
 /**
  * A null result means the reply was parsed. "failed" means fetching or parsing threw.
  */
 class CheckRegistration extends AsyncTask<String , String, String>
 {
	 @Override
		protected void onPreExecute() 
		{
			pdreg = ProgressDialog.show(getActivity(), "Connecting...",
					"Please Wait");
			pdreg.setCancelable(true);
			super.onPreExecute();
			
		}
		@Override
		protected String doInBackground(String... params) 
		{
			
			// The reply must be a JSON array whose first object has a numeric "UserId" string. For
			// example, [{"UserId":"42"}] gives ruid 42. An empty array, a missing key or
			// non-numeric text all end in "failed".
			rsltreg1=fn.getconnection(urlreg);
			try{
			 	     	jArray = new JSONArray(rsltreg1);
			 	     	json_data=jArray.getJSONObject(0);
				    	ruid_str=json_data.getString("UserId");
				    	ruid=Integer.parseInt(ruid_str);
 	    	}catch(Exception e1){e1.printStackTrace(); return "failed";} 
							return null;
		}
		protected void onPostExecute(String result) {
			pdreg.dismiss();
			// Any failure, including a bad reply, shows the no-internet toast. A parsed UserId of
			// 0 means the email is already registered.
			if(result!=null)
				Toast.makeText(getActivity(),"There seems to be no internet access, please try again later!", Toast.LENGTH_LONG).show();
			else if(ruid==0)
 	    	{	
				
 				final AlertDialog alertboxErr = new AlertDialog.Builder(getActivity()).create();
             
                alertboxErr.setIcon(android.R.drawable.ic_dialog_info);
              alertboxErr.setTitle("Warning :");
                alertboxErr.setMessage("Entered Email ID is Already Registered. You can login with this Email ID."+nl+"OR"+nl+"Register with another Email ID.");
                // "Try Again" only closes the dialog, so the entered form data stays for editing.
                alertboxErr.setButton("Try Again", new DialogInterface.OnClickListener()
                {
 					
 					@Override
 					public void onClick(DialogInterface arg0, int arg1) 
 					{
 						alertboxErr.cancel();
 					}
 				});
                alertboxErr.show();
 			}
 			else{
 				
 				// Re-encodes the current field text to build the mail request URL. The response is
 				// stored in rsltreg2.
 				urlreg=siteurl+"sendmail.php?email="+encodeParam(em.getText().toString())+"&name="+encodeParam(nm.getText().toString());
 				rsltreg2=fn.getconnection(urlreg);
 				
 					// Saves the user id and name through MainTabActivity.setDefaults, then sets
 					// its static login flag, name and header labels.
 					MainTabActivity.setDefaults("user",ruid_str,getActivity().getBaseContext() );
 					MainTabActivity.setDefaults("username", nem,getActivity().getBaseContext() );
 					MainTabActivity.lgflag=1;
 		 			MainTabActivity.uname=nem;
		    		MainTabActivity.txtuname.setText("Login as "+nem); 
		    		MainTabActivity.txtLogout.setText("Logout"); 
		    		
		    		//*************** Write Log Details*************************
		    		String FILENAME = "login";
		    		    FileOutputStream fos;
						try {
							// MODE_PRIVATE replaces any earlier "login" file with the name's
							// bytes. Write failures are only logged.
							fos = getActivity().openFileOutput(FILENAME, getActivity().MODE_PRIVATE);
							 fos.write(nem.getBytes());
			    		     fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} 
						 catch (IOException e) {
							e.printStackTrace();
						}
		    		
		    		
		    		// Clears the form before leaving, so the fields are empty if this fragment is
		    		// shown again.
		    		nm.setText("");
 					em.setText("");
 					pw.setText("");
 					cpw.setText("");
 					Toast.makeText(getActivity(),"You are Registered successfully", Toast.LENGTH_SHORT).show();
 					FragmentManager fg = getActivity().getSupportFragmentManager();
 					fg.popBackStack();
 					MainTabActivity.mTabHost.setCurrentTab(2);
}
 			
 			
 			super.onPostExecute(result);
 		}
	 	}
   }
