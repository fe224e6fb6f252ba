/*
 * Handles a forgotten password. The entered email is checked against a pattern and sent to the
 * server, which returns a user id and an email address. For a known user, a progress dialog opens,
 * a worker thread posts a message to a Handler that closes it, a send-mail request is made, and
 * the fragment pops itself off the back stack. A parse failure or a user id of 0 shows an alert
 * instead.
 */
package share.snap.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Fragment implements Runnable{

	int fuid;
	String siteurl,urlfrgt,femail,pwdemail,rsltfrgt,fpwd,fuid_str;
	EditText email;
	Button ok,cancel;
	FragmentManager fm;
	
	public ProgressDialog pd;
	JSONObject json_data = null;
	JSONArray jArray;
	Functions functions = new Functions();
		
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	    View view = inflater.inflate(R.layout.forgot_password, container, false);
	    email = (EditText)view.findViewById(R.id.editoldpwd);
	    
	    final AlertDialog altgetpwd = new AlertDialog.Builder(getActivity()).create();
	    
	    
	    ok = (Button)view.findViewById(R.id.btnsubmit);
	    ok.setOnClickListener(new OnClickListener() {

			private void AlertMessage(String errorText){
			     altgetpwd.setMessage(errorText);
			     altgetpwd.setCanceledOnTouchOutside(true);
			     altgetpwd.show();
			}
			
			@Override
			public void onClick(View v) {
				
				pwdemail = email.getText().toString();
				
				if(pwdemail.equals("")){
					AlertMessage("Please Enter Email");
				}else{
					if(!pwdemail.trim().matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
						AlertMessage("Invalid Email");
					}else{
						functions.showprocess(getActivity(), "Please Wait :","Connecting...");
						
						siteurl = functions.getSiteURL();
						
						urlfrgt = siteurl+"login.php?frgt="+pwdemail;
						rsltfrgt = functions.getconnection(urlfrgt);
						
						try {
							jArray = new JSONArray(rsltfrgt);
							
							json_data = jArray.getJSONObject(0);
							fuid_str = json_data.getString("UserId");
							// The returned email is URL-encoded because it is reused as a query
							// parameter in the send-mail request.
							femail = URLEncoder.encode(json_data.getString("Email"), "UTF-8");
						
							// A non-numeric UserId throws here and lands in the catch, which shows
							// the no-internet alert and returns.
							fuid = Integer.parseInt(fuid_str);
							
					         
						} catch (Exception e) {
							e.printStackTrace();
							AlertMessage("There seems to be no internet access, please try again later!");
							return;
						}
						
						// The server signals an unknown email with a UserId of 0.
						if(fuid==0){
							AlertMessage("You are not Registerd.");
						}
						else{
						
							// pd has to be assigned before the thread starts, because the handler
							// dismisses it.
							pd=ProgressDialog.show(getActivity(), "", "Your NEW PASSWORD is sent to your Email ID successfully...", true, false);
							Thread thread=new Thread(ForgotPassword.this);
							thread.start();
							urlfrgt = siteurl+"sendmail.php?email="+femail+"&frgt=1";
							rsltfrgt = functions.getconnection(urlfrgt);
							
							fm = getActivity().getSupportFragmentManager();
							fm.popBackStack();
						}
					}
				}
			}
	    });
	      
	      cancel = (Button)view.findViewById(R.id.btnCancel);
	      cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fm = getActivity().getSupportFragmentManager();
				fm.popBackStack();
			}
		});
	      
	    return view;
	} 

	/**
	 * Message 0 is sent right away, and 1 only if that send throws; the handler ignores the code
	 * and dismisses pd either way.
	 */
	public void run() {
		try {
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			handler.sendEmptyMessage(1);
		}
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			pd.dismiss();
		 }
	};

}
