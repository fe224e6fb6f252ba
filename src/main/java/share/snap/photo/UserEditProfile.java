/*
 * Lets the signed-in user change their profile name, their password, or both. onCreateView loads
 * the current name and email from userprofile.php, puts the name in the edit field, and wires up
 * Save and Cancel. On Save, the listener compares the typed name with oldname and checks which
 * password fields are filled. It then takes at most one of three paths (name only, password only,
 * or both), each checking lengths and sending its changes as GET requests to userprofile.php.
 * CheckOldPassword confirms the old password through login.php and leaves its response in the
 * shared rsltEdit field; a successful change shows a toast and pops the back stack.
 */
package share.snap.photo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditProfile extends Fragment  {
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
		View view = inflater.inflate(R.layout.user_edit_profile, container, false);
		peid_str = MainTabActivity.getDefaults("user",getActivity());
		final AlertDialog altEdit = new AlertDialog.Builder(getActivity()).create();
		usr =(EditText) view.findViewById(R.id.txtUserNameEdit);
		opwd=(EditText) view.findViewById(R.id.editnewold);
		npwd=(EditText) view.findViewById(R.id.editnewpwd);
		cpwd =(EditText) view.findViewById(R.id.editconfirmpwd);

		// Reads the stored "user" id again, through the base context; this value is the one every
		// later URL uses.
		peid_str = MainTabActivity.getDefaults("user",getActivity().getBaseContext());
		siteurl=fn.getSiteURL();
		
		urlEdit=siteurl+"userprofile.php?id="+peid_str;
		rsltEdit=fn.getconnection(urlEdit);
		
		// Only the first element of the returned array is read. If the request or the parse fails,
		// oldname and email may stay null, and then str_usr.equals(oldname) is false for any
		// input, so Save treats every entry as a name change.
		try {
			jArray = new JSONArray(rsltEdit);            	
			 json_data = jArray.getJSONObject(0);
			 oldname=json_data.getString("Name");
			 email=json_data.getString("Email");
		}catch (Exception e) {
            e.printStackTrace();
        }
		
		usr.setText(oldname);		
		save=(Button) view.findViewById(R.id.btnSave);

		save.setOnClickListener(new View.OnClickListener() 
		{
			  // Reuses the one dialog created in onCreateView and replaces its message on each
			  // call; tapping outside the dialog closes it.
			  private void AlertMessage(String msg){
				  altEdit.setMessage(msg);
				  altEdit.setCanceledOnTouchOutside(true);
				  altEdit.show();
			  }

			  // Asks the site whether str_opwd is this user's password; rsltEdit is null when it can't be asked.
			  private boolean CheckOldPassword(){
				  try {
					  rsltEdit=fn.getconnection(siteurl+"login.php?email="+encodeParam(email)+"&pwd="+encodeParam(str_opwd));
					  jArray = new JSONArray(rsltEdit);
					  json_data = jArray.getJSONObject(0);
					  // The old password counts as correct only when login.php answers with the
					  // same user id this screen edits. Any network, JSON or missing-key error
					  // gives false.
					  return json_data.getString("UserId").equals(peid_str);
				  }catch (Exception e) {
					  e.printStackTrace();
					  return false;
				  }
			  }

			  @Override
			  public void onClick(View v){
				   str_usr=usr.getText().toString();
			  	   int nem1=str_usr.length();
			  	   str_opwd=opwd.getText().toString();
			  	   int len_str_opwd=str_opwd.length();
			  	   str_npwd=npwd.getText().toString();
			  	   int len_str_npwd=str_npwd.length();
			  	   str_cpwd=cpwd.getText().toString();
			  	   int len_str_cpwd=str_cpwd.length();
			  	   // The name is unchanged and nothing else is typed, so the screen closes; none
			  	   // of the later branches matches this input, so no request is sent.
			  	   if(str_usr.equals(oldname) && len_str_opwd==0 && len_str_npwd==0 && len_str_cpwd==0 ){	
		    		   Toast.makeText(getActivity(), "No change is made.",Toast.LENGTH_SHORT).show();
		    		   fm=getActivity().getSupportFragmentManager();
    				   fm.popBackStack();
				  }
			  	   // An emptied name field is rejected before any length check runs.
			  	   if(! str_usr.equals(oldname) && str_usr.equals("")){
			  		   AlertMessage("Please Enter Name.");
			  		   return;
			  	   }
				   if(! str_usr.equals(oldname) && (len_str_opwd>0 || len_str_npwd>0 || len_str_cpwd>0) ){
		    			// A name must be 3 to 10 characters long, inclusive; for example "Al" (2
		    			// characters) is refused, and so is an 11-character name.
		    			if (nem1<3 || nem1>10) {	
		    				 AlertMessage("Please Enter 'Profile Name' with Minimum 3 & Maximum 10 character");
		    				 return;
		    			}
		    			// All three password fields need at least 6 characters. Otherwise the else
		    			// branch tells an empty field apart from a short one.
		    			if(len_str_opwd>=6 && len_str_npwd>=6 && len_str_cpwd >=6){
			    			if(! CheckOldPassword()){
			    				// The alert appears only when a response came back; if the request
			    				// itself failed, nothing is shown and the screen stays open.
			    				if(rsltEdit!=null) AlertMessage("Old Password is WRONG.");
								}
								else{
									// A new password equal to the old one is refused before the
									// confirm-match check.
									if(str_opwd.equals(str_npwd)){	
			    						AlertMessage("Enter another Password.");
									}
									else{
			    						if( str_npwd.equals(str_cpwd)){
							    			// str_usr is overwritten here with its encoded form,
							    			// so the header label below uses usr.getText() to show
							    			// the name as typed.
							    			str_usr = encodeParam(str_usr);
							    			// The name is sent first, then the password in a
							    			// second request that carries both the new and the old
							    			// password. Neither response is checked, so the
							    			// success toast follows either way.
							    			urlEdit=siteurl+"userprofile.php?editid="+peid_str+"&nem="+str_usr;
							    			rsltEdit=fn.getconnection(urlEdit);
							           		MainTabActivity.txtuname.setText("Login as "+usr.getText()); //Show login as message
			    							str_npwd = encodeParam(str_npwd);
						    				urlEdit=siteurl+"userprofile.php?editid="+peid_str+"&pwd="+str_npwd+"&opwd="+encodeParam(str_opwd);
						    				rsltEdit=fn.getconnection(urlEdit);
		    								Toast.makeText(getActivity(), "Your Profile Changed Successfully.",Toast.LENGTH_SHORT).show();
			    							fm=getActivity().getSupportFragmentManager();
					    					fm.popBackStack();
			    						}
			    						else{
			    							AlertMessage("Entered Passwords not Match.");
			    						}
									}	
								}
							}
							else {
								if(len_str_opwd==0 || len_str_npwd==0 || len_str_cpwd==0){
									AlertMessage("Please Enter Passwords.");	
								}else{
									AlertMessage("Please Enter Password with 6 minimum character.");
								}
							}
			    		}		  	   
				   // This is the name-only change: all password fields are empty, so no
				   // old-password check is made.
				   if(! str_usr.equals(oldname) && len_str_opwd==0 && len_str_npwd==0 && len_str_cpwd==0 ){
		    			if (nem1<3 || nem1>10) {
		    				 AlertMessage("Please Enter 'Profile Name' with Minimum 3 & Maximum 10 character");
		    				 return;
		    			} 
		    			str_usr = encodeParam(str_usr);
		    			urlEdit=siteurl+"userprofile.php?editid="+peid_str+"&nem="+str_usr;
		    			rsltEdit=fn.getconnection(urlEdit);
		           		MainTabActivity.txtuname.setText("Login as "+usr.getText()); //Show login as message
		    			Toast.makeText(getActivity(), "User Name Changed Successfully.",Toast.LENGTH_SHORT).show();
		    			fm=getActivity().getSupportFragmentManager();
    					fm.popBackStack();
		    		}							  
				   // The password-only change runs the same checks as the combined path but sends
				   // only the password request.
				   if(str_usr.equals(oldname) && (len_str_opwd>0 || len_str_npwd>0 || len_str_cpwd>0) ){				    								   		
		    			if(len_str_opwd>=6 && len_str_npwd>=6 && len_str_cpwd >=6){
			    			if(! CheckOldPassword()){
			    				if(rsltEdit!=null) AlertMessage("Old Password is WRONG.");
								}
								else{
									if(str_opwd.equals(str_npwd)){	
			    						AlertMessage("Enter another Password.");
									}
									else{
			    						if( str_npwd.equals(str_cpwd)){
			    							str_npwd = encodeParam(str_npwd);
						    				urlEdit=siteurl+"userprofile.php?editid="+peid_str+"&pwd="+str_npwd+"&opwd="+encodeParam(str_opwd);
						    				rsltEdit=fn.getconnection(urlEdit);
		    								Toast.makeText(getActivity(), "Password Changed Successfully.",Toast.LENGTH_SHORT).show();
			    							fm=getActivity().getSupportFragmentManager();
					    					fm.popBackStack();
			    						}
			    						else{
			    							AlertMessage("Entered Passwords not Match.");
			    						}
									}	
								}
		    			}else{
		    				if(len_str_opwd==0 || len_str_npwd==0 || len_str_cpwd==0){
	    								AlertMessage("Please Enter Passwords.");
	    					}else{
	    								AlertMessage("Please Enter Password with 6 minimum character.");
	    					}
		    			}
				   }
			  }
		});
		
		cncl=(Button) view.findViewById(R.id.btnCancel);
		cncl.setOnClickListener(new View.OnClickListener() 
		{
			  @Override
			  public void onClick(View v){
				  fm=getActivity().getSupportFragmentManager();
				  fm.popBackStack();
				 
			   }
		});
		
		return view;
    }	
		String siteurl,urlEdit,peid_str,pename_str,str_usr,str_npwd,str_cpwd,str_opwd,email,oldname,rsltEdit;
	 	Functions fn = new Functions();
		JSONObject json_data=null;
		JSONArray jArray;
		ArrayAdapter<String> aryadptrUser;
		EditText usr,npwd,cpwd,opwd;
		Button save,cncl;
	    FragmentManager fm;	

	/**
	 * URL-encodes a query value as UTF-8, so that spaces, ampersands and equals signs can't split
	 * the query; for example "a b&c" becomes "a+b%26c". UTF-8 is always available, so the checked
	 * exception is only rewrapped.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
