/*
 * Lets a visitor sign in as a guest using only an email address. The login button checks the
 * address locally, then starts GloginTask, whose background step calls verifyGuest to query the
 * server's guestlogin.php and parse the first JSON record. verifyGuest fills guid_str and vst,
 * which onPostExecute later reads, so these fields carry the result between threads. Unless the
 * reply could not be parsed, the guest id and the name Guest are stored in the shared preferences,
 * the static login state of MainTabActivity is updated and a file named login is written. The
 * fragment then pops itself off the back stack and switches to the third tab.
 */
package share.snap.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginGuestPage extends Fragment {
	
	public ProgressDialog pd;
	EditText gemail;
	Button login,cancel;
	JSONObject json_data=null;
    JSONArray jArray;
    
    Functions fn = new Functions();
    String nl = System.getProperty("line.separator");
    /**
     * r holds the verdict from verifyGuest (y, n or null); guid_str and vst are set on the worker
     * thread and read afterwards in onPostExecute.
     */
    String r,siteurl,rsltguest,urlguest,guid_str,guname_str,vst_str,guestemail;
    int guid,vst,vstRemain;
    
    Fragment frg;
   
    public ProgressDialog progdlg;
    
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.activity_login_guest_page, container, false);
		
		gemail=(EditText) view.findViewById(R.id.TxtEmailIDG);
		
        final AlertDialog altguestlogin = new AlertDialog.Builder(getActivity()).create();
        
        
        siteurl=fn.getSiteURL();
        
        login=(Button)view.findViewById(R.id.btnLoginG);
        login.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	
            	guestemail=gemail.getText().toString();
            	
            	// The empty check runs before the pattern so a blank field gets its own message;
            	// the pattern is tested against the trimmed text.
            	if(guestemail.equals(""))
            	{
            		AlertMessage("Please Enter Email ID");
            	}
            	
            	else if(!guestemail.trim().matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
            	{
            		AlertMessage("Invalid Email");
            	}
            		
            	else
                 {
            			// An AsyncTask can be executed only once, so each click builds a new task.
            			GloginTask gt=new GloginTask();
            			gt.execute();
                 }
            }
            
            private void AlertMessage(String msg) {
                
                altguestlogin.setMessage(msg);
                altguestlogin.setCanceledOnTouchOutside(true);
                altguestlogin.show();
                 
            }
           
        });
        
        
		
        cancel=(Button) view.findViewById(R.id.btnCancelG);
		  cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				FragmentManager fg=getActivity().getSupportFragmentManager();
            fg.popBackStack();
					
				
			}
			
		  });
		
		return view;
		  
	}
	
	
	class GloginTask extends AsyncTask<String, String, String>{

		
		@Override
		protected void onPreExecute() {
			
			// Cancelling the dialog with back only closes the dialog; the task keeps running and
			// onPostExecute still runs.
			progdlg=ProgressDialog.show(getActivity(), "Connecting..", "Please Wait.");
			progdlg.setCancelable(true);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			r=verifyGuest();
			return r;
		}


        protected void onPostExecute(String result) {
			
        	progdlg.dismiss();
        	// null means verifyGuest caught an exception, so nothing is stored and the page stays
        	// open.
        	if(r==null)
        	{
        		Toast.makeText(getActivity(), "There seems to be no internet access, please try again later!", Toast.LENGTH_LONG).show();
        		return;
        	}
        	
        	// In the y branch the email and visit count are sent to sendmail.php, and the guest is
        	// signed in as well.
        	if(r.equals("y"))
        	{
        		Toast.makeText(getActivity(), "You should Register.", Toast.LENGTH_SHORT).show();
        		urlguest=siteurl+"sendmail.php?email="+guestemail+"&vst="+vst;
        		rsltguest=fn.getconnection(urlguest);
        	}
        	else 
        	 Toast.makeText(getActivity(), "Welcome as Guest.", Toast.LENGTH_SHORT).show();
        	
        	
        	// Both branches reach this point, so a guest who is told to register is still logged
        	// in.
        	MainTabActivity.setDefaults("user",guid_str,getActivity().getBaseContext());
        	MainTabActivity.setDefaults("username","Guest",getActivity().getBaseContext());
        	
        	MainTabActivity.lgflag=1;
        	MainTabActivity.uname="Guest";
        	MainTabActivity.txtuname.setText("Login as Guest");
        	MainTabActivity.txtLogout.setText("Logout");
        	
        	// MainTabActivity reads this file on its next start, and any non-empty content there
        	// counts as logged in.
        	String FILENAME = "login";
        	String guestName="Guest";
        	FileOutputStream fos;
        	try {
				fos = getActivity().openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(guestName.getBytes());
	        	fos.close();
	        	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	gemail.setText("");
        	
        	FragmentManager fg=getActivity().getSupportFragmentManager();
			fg.popBackStack();
			MainTabActivity.mTabHost.setCurrentTab(2);
			
			super.onPostExecute(result);
		}

		
		public String verifyGuest()
    	{
    		
        	urlguest=siteurl+"guestlogin.php?email="+guestemail;
            rsltguest=fn.getconnection(urlguest);
            
            try 
            {
            	
    			// Only the first array element is read. An empty array, a reply that is not JSON,
    			// a missing key or a non-numeric No_Of_Visit all end in the catch below, which
    			// returns null.
    			jArray = new JSONArray(rsltguest);
    			json_data=jArray.getJSONObject(0);
    			guid_str=json_data.getString("GuestId");
    			guname_str=json_data.getString("Email");
    			vst_str=json_data.getString("No_Of_Visit");
    			
    		    vst=Integer.parseInt(vst_str);
    			
    		} catch (Exception e) 
            {
    			e.printStackTrace();
    			return null;
    		}
            
            // fewer than three visits: the guest is asked to register
            int send=vst/3;
            String rslt;
            
            // send comes from integer division, so vst 2 gives send 0 and the result y, while vst
            // 4 gives send 1 and the result n.
            if(send==0)
            	rslt="y";
            else
            	rslt="n";
            
            return rslt; 
    	}
		
		
	}
	
	
}
