/*
 * Signs a registered user in with email and password. The login button validates both fields and
 * then starts LoginTask, whose background step calls verifyUser. verifyUser queries the server's
 * login.php and parses the first JSON record into uid, uid_str and uname_str; with eml and pd,
 * these fields are the state shared by the click handler, the worker thread and onPostExecute. A y
 * verdict stores the id and name, updates MainTabActivity's static login state, writes the login
 * file and moves to the third tab, while n shows a retry dialog. Other buttons open registration,
 * guest login or password recovery.
 */
package share.snap.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends Fragment {
	EditText email;
	/**
	 * eml and pd are filled by the login click and read later by verifyUser on the worker thread.
	 */
	String eml;
	EditText passwd;
	String pd;
	Button login;
	Button register,guestlogin;
	Button cancel;
	TextView forgotPWD;
	JSONObject json_data=null;
	
	ArrayAdapter<String> aryadptrUser;
	/**
	 * uid decides the verdict in verifyUser: 0 means failure. It keeps its value between attempts.
	 */
	int uid;
	String uid_str,uname_str,siteurl;
	String[] userDetail;
	String rsltUser;
	String urlUser;
	
	Fragment frg;
	
	public ProgressDialog progdlg;
	
	String nl = System.getProperty("line.separator");
	JSONArray jArray;
	String r=null;
	
	Functions fn = new Functions();
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.login_page, container, false);
		
		siteurl=fn.getSiteURL();
		
		final AlertDialog altlogin = new AlertDialog.Builder(getActivity()).create();
		
		email = (EditText) v.findViewById(R.id.edit_name);
		passwd = (EditText) v.findViewById(R.id.edit_password);
		
		// Each of the three navigation buttons builds a new fragment and passes it, with a fresh
		// transaction, to fn.setMyPage.
		register = (Button) v.findViewById(R.id.text_register);
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	frg=new RegistrationPage();
            	FragmentTransaction ft = getFragmentManager().beginTransaction();
        		fn.setMyPage(frg, ft);
            }
        });
        
		guestlogin = (Button) v.findViewById(R.id.text_guest);
        guestlogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	frg=new LoginGuestPage();
            	FragmentTransaction ft = getFragmentManager().beginTransaction();
        		fn.setMyPage(frg, ft);
            }
        });
        forgotPWD = (TextView) v.findViewById(R.id.text_forgot_pwd);
        forgotPWD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	frg=new ForgotPassword();
            	FragmentTransaction ft = getFragmentManager().beginTransaction();
        		fn.setMyPage(frg, ft);
            }
        });
		
        login = (Button) v.findViewById(R.id.button_ok);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 
            	eml=email.getText().toString();
            	pd=passwd.getEditableText().toString();
            	
            	int len=pd.length();
            	
            	// The checks run in order (both empty, email empty, email pattern on the trimmed
            	// text, then password length), so only the first failing rule is reported.
            	if(eml.equals("") && pd.equals(""))
            	{
            		AlertMessage("Please Enter Email ID and Password.");
            	}
            	else 
            		if(eml.equals(""))
            		{
            			AlertMessage("Please Enter Email ID.");
            		}
            		else 
            			if(!eml.trim().matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
            			{
            				AlertMessage("Invalid Email ID.");
            			}
            			else 
            				if(len<6)
            				{
            					// A length of 0 gets the empty-password message, while a
            					// 4-character password, for example, gets the six-character
            					// minimum message.
            					if(len==0)
            						AlertMessage("Please Enter Password.");
            					else
            						AlertMessage("Please Enter Password with 6 minimum character.");
            				}
            			else
            			{
            				// eml and pd are already set when execute is called. A new task is
            				// built per click because an AsyncTask runs only once.
            				LoginTask lt=new LoginTask();
                   			lt.execute();
            			}
            }
            
            private void AlertMessage(String msg) {
                
                altlogin.setMessage(msg);
                altlogin.setCanceledOnTouchOutside(true);
                altlogin.show();
                 
            }
           
        });

        cancel=(Button) v.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
				FragmentManager fg=getActivity().getSupportFragmentManager();
				fg.popBackStack();
			}
		});
 
		return v;
		
	}

	
protected String verifyUser() 
    {
    	
            // the password may hold characters that are special in a query string
            String encodedPwd;
            try {
            	// UTF-8 is always supported by Java, so the fallback to the raw password is not
            	// expected to run. Encoding turns a&b into a%26b, for example.
            	encodedPwd=URLEncoder.encode(pd, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            	encodedPwd=pd;
            }
            urlUser=siteurl+"login.php?email="+eml+"&pwd="+encodedPwd;
            rsltUser=fn.getconnection(urlUser);
            
            try {
    			// Only the first array element is read. A JSONException is printed and swallowed,
    			// so uid, uid_str and uname_str keep the values from any earlier call (0 and null
    			// before the first).
    			jArray = new JSONArray(rsltUser);
    			json_data=jArray.getJSONObject(0);
    			uid_str=json_data.getString("UserId");
    			
    			uid=Integer.parseInt(uid_str);
    			
    			uname_str=json_data.getString("Name");
    			
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
           
            String rslt;
            
            // Any reply that leaves uid at 0 counts as a failed login, for example a record with
            // UserId 0 or an unparseable reply on the first attempt.
            if(uid==0)
            	rslt="n";
            else
            	rslt="y";
            
            return rslt; 
          
    }
	
	class LoginTask extends AsyncTask<String, String, String>{

		
		@Override
		protected void onPreExecute() {
			
			// Cancelling this dialog with back only closes it; the task keeps running.
			progdlg=ProgressDialog.show(getActivity(), "Please Wait...", "Verifying User.");
			progdlg.setCancelable(true);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			r=verifyUser();
			return r;
		}


        protected void onPostExecute(String result) {
			
        	progdlg.dismiss();
        	
        	
        	// verifyUser returns only y or n, so r is not null when this method runs.
        	if(r.equals("n"))
        	{
        		
        		final AlertDialog alertboxErr = new AlertDialog.Builder(getActivity()).create();
				alertboxErr.setIcon(android.R.drawable.ic_dialog_info);
				alertboxErr.setTitle("Warning :");
				alertboxErr.setMessage("You have entered wrong"+nl+"Email ID or Password.");
							
				
				// The button only closes the dialog. The email and password fields are cleared
				// only on success, so they stay filled in for another try.
				alertboxErr.setButton("Try Again", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface arg0, int arg1) {
								alertboxErr.cancel();
									return;
									
								
							} 
							
				});
						
				alertboxErr.show();	
        	}
        	else
        	{
        		
        		// The user preference later decides, in MainTabActivity's Stuff tab, whether the
        		// profile or the guest page is shown.
        		MainTabActivity.setDefaults("user",uid_str,getActivity().getBaseContext());
        		MainTabActivity.setDefaults("username",uname_str,getActivity().getBaseContext());
        		
				MainTabActivity.lgflag=1;
        		MainTabActivity.uname=uname_str;
            	
            	MainTabActivity.txtuname.setText("Login as "+uname_str);
            	MainTabActivity.txtLogout.setText("Logout");
        	
            	String FILENAME = "login";
            	FileOutputStream fos;
            	try {
					fos = getActivity().openFileOutput(FILENAME, Context.MODE_PRIVATE);
					// The file holds only the display name, which MainTabActivity reads back on
					// start and shows after Login as.
					fos.write(uname_str.getBytes());
		        	fos.close();
		        	
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
            	
            	
        		Toast.makeText(getActivity(), "Login successfully.", Toast.LENGTH_SHORT).show();
        		email.setText("");
        		passwd.setText("");
        		
        		
        		// Popping returns to the page below this one, and the tab host then moves to index
        		// 2, the Search tab.
        		FragmentManager fg=getActivity().getSupportFragmentManager();
        		fg.popBackStack();
        		
        		MainTabActivity.mTabHost.setCurrentTab(2);
        	}
        	
			
			super.onPostExecute(result);
		}

	}
	
}
