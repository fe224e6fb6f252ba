/*
 * Shows a guest account's email, upload counts and visit count, and offers buttons to register or
 * view uploads. The stored user id selects the account. A GuestDetail task calls loadGuestDetail
 * off the main thread to fill the detail array, and onPostExecute copies that array into the text
 * views. Both buttons swap fragments through functions.setMyPage.
 */
package share.snap.photo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestProfile extends Fragment{
	
	/**
	 * These fields are static, so every instance shares them and the latest parse overwrites them.
	 */
	static JSONArray jArray;
	static JSONObject json_obj = null;
	String gstid_str, rsltGstProfile, rsltGstUploads;
	int gstid;
	static String siteurl;
	String label,errorText,nameText,passwordText,valueText, urlGstProfile,urlGstUploads;
	TextView email,vcts,tot,name;
	Button reg,guestuploads;
	Functions functions = new Functions();
	public ProgressDialog pd;
	String newLine = System.getProperty("line.separator");
	
	Fragment frg;
	ArrayAdapter<String> aryadptrUser;
	/**
	 * These defaults are what the views show when the request or parse fails: email label, zero
	 * photos, zero videos, one visit.
	 */
	String[] detail = {"Email ID","0","0","1"};
	ProgressDialog pgdetail;

	String pname_str;
	
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.guest_profile, container, false);
	    
	    gstid_str = MainTabActivity.getDefaults("user", getActivity().getBaseContext());
	    
	    
	    // The stored user id must be numeric, or parseInt throws while the view is being created.
	    gstid = Integer.parseInt(gstid_str);
	    
	    email = (TextView)view.findViewById(R.id.txtGuestEmailIDG);
	    vcts = (TextView)view.findViewById(R.id.txtVcsG);
	    tot = (TextView)view.findViewById(R.id.txtTotUplodsG);
	    reg = (Button)view.findViewById(R.id.btnRegG);
	    
	    
		siteurl = functions.getSiteURL();
		urlGstProfile = siteurl+"guest.php?id="+gstid_str;
	
		GuestDetail gd = new GuestDetail();
		gd.execute();

		reg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frg=new RegistrationPage();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				functions.setMyPage(frg, ft);
			}
		});


		guestuploads = (Button)view.findViewById(R.id.btnUplodsG);
		guestuploads.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frg=new UserUploads();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				functions.setMyPage(frg, ft);
			}
		});
		
		return view;
	}

	
	/**
	 * Runs on the background thread and only writes fields. Any failure is caught, and the entries
	 * not yet replaced keep their earlier values.
	 */
	private void loadGuestDetail(){
		urlGstProfile = siteurl+"guest.php?id="+gstid_str;
		rsltGstProfile = functions.getconnection(urlGstProfile);
		try {
			jArray = new JSONArray(rsltGstProfile);
			json_obj = jArray.getJSONObject(0);
			detail[0] = json_obj.getString("Email");
			detail[1] = json_obj.getString("Images");
			detail[2] = json_obj.getString("Videos");
			detail[3] = json_obj.getString("Visits");
		} catch (Exception e) {
		 e.printStackTrace();
		}
  }
	
	class GuestDetail extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// The dialog is shown on the main thread before the background work starts, and it can
			// be cancelled by the user.
			pgdetail = ProgressDialog.show(getActivity(), "Connecting...", "Loading Your Stuff Detail,"+newLine+"Please Wait.");
			pgdetail.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
	       loadGuestDetail();
			return null;
		}
		
		/**
		 * Runs on the main thread after loading; for example Images "4" and Videos "1" display as
		 * "Photos : 4 & Videos : 1".
		 */
		protected void onPostExecute(String result) {
			pgdetail.dismiss();
			email.setText(detail[0]);
			tot.setText("Photos : "+detail[1]+" & Videos : "+detail[2]);
			vcts.setText("You have used this Guest Account "+detail[3]+" times.");
			super.onPostExecute(result);
		}
	}

}
