/*
 * Shows the signed-in user's profile and lets them change their avatar, open other screens or log
 * out. onCreateView binds the views, starts the MyDetail task and wires up the buttons. MyDetail
 * calls loadUserDetail in the background to fill the detail array, then, on the main thread,
 * copies it into the text views and loads the avatar from the site's avatar folder. Tapping the
 * picture or its edit label opens an image chooser; onActivityResult shows the chosen image, and
 * uploadimage posts it as Base64-encoded PNG, together with the user id, to userprofile.php.
 * Logout resets the login state stored through MainTabActivity.
 */
package share.snap.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends Fragment {
   
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        View view= inflater.inflate(R.layout.user_profile, container, false);
        lgid_str = MainTabActivity.getDefaults("user",getActivity().getBaseContext());
		siteurl=fn.getSiteURL();
		urlProfile=siteurl+"userprofile.php?id="+lgid_str;
		// rsltProfile is fetched again and overwritten when loadUserDetail runs, and the text
		// views are filled from that later result.
		rsltProfile=fn.getconnection(urlProfile);
		
		//**********Created a User Detail Textview's*****
		email=(TextView) view.findViewById(R.id.txtEmailID);
		name=(TextView) view.findViewById(R.id.txtUserName);
		albms=(TextView) view.findViewById(R.id.txtAlbums);
		pics=(TextView) view.findViewById(R.id.txtPics);
		vdos=(TextView) view.findViewById(R.id.txtVdos);
		
		//**********Connection for Check Profile Detail******
		MyDetail d =new MyDetail();
		// onPostExecute runs on the main thread after onCreateView has returned, so ivprofile,
		// which is assigned below, is already set when the task uses it.
		d.execute();
		//*************For Edit User Pic**********
		changepic=(TextView) view.findViewById(R.id.txtEditPic);
		changepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                	 selectPic();
            }
        });
		ivprofile = (ImageView)view.findViewById(R.id.userPic);
		ivprofile.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
           	 selectPic();
          }
      });
		
		useruploads=(Button) view.findViewById(R.id.btnUploads);
		useruploads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 frg = new UserUploads();
            	 FragmentTransaction ft = getFragmentManager().beginTransaction();
            	 fn.setMyPage(frg,ft);
            }
        });
		
		useralbums=(Button) view.findViewById(R.id.btnMyAlbums);
		useralbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	frg = new AlbumList();
            	 FragmentTransaction ft = getFragmentManager().beginTransaction();
            	 fn.setMyPage(frg,ft);
            }
        });
		
		editProfile=(Button) view.findViewById(R.id.btnEditProfile);
		editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	frg = new UserEditProfile();
		       	 FragmentTransaction ft = getFragmentManager().beginTransaction();
		       	 fn.setMyPage(frg,ft);
            }
        });
		
		logout=(Button) view.findViewById(R.id.btnLogout);
		logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 // Logging out resets the login state in several places: the saved "user" and
            	 // "username" values, lgflag, the header labels and the "login" file in app
            	 // storage. The tab host then switches to tab index 2.
            	 MainTabActivity.setDefaults("user", "", getActivity());
            	 MainTabActivity.setDefaults("username", "", getActivity()); //clear saved username.
            	 MainTabActivity.lgflag=0;
                 MainTabActivity.txtuname.setText("Welcome");  
                 MainTabActivity.txtLogout.setText("Not Login");
                 getActivity().deleteFile("login");
                 Toast.makeText(getActivity(), "You are Logout successfully...",Toast.LENGTH_SHORT).show(); //Show logout successfully message.
                 MainTabActivity.mTabHost.setCurrentTab(2);
            }
        });
		
 		return view;
    }
	
	 /**
	  * Runs on MyDetail's background thread. Fills detail from the first JSON object in this
	  * order: picture file name, name, email, then album, image and video counts. If a key is
	  * missing, the slots filled before it keep their new values and the rest keep their
	  * placeholders.
	  */
	 private void loadUserDetail()
	 {
		urlProfile=siteurl+"userprofile.php?id="+lgid_str;
		rsltProfile=fn.getconnection(urlProfile);
		try {	
			jArray = new JSONArray(rsltProfile);          			
			json_data = jArray.getJSONObject(0);
			detail[0]=json_data.getString("Pic");
			detail[1]=json_data.getString("Name");
			detail[2]=json_data.getString("Email");
			detail[3]=json_data.getString("Albums");
			detail[4]=json_data.getString("Images");
			detail[5]=json_data.getString("Videos");	
				
		} catch (Exception e) {
            e.printStackTrace();
        } 
	   }

	   /**
	    * Any app that handles ACTION_GET_CONTENT for images may answer. Its result comes back to
	    * onActivityResult with SELECT_PICTURE as the request code.
	    */
	   protected void selectPic() {
	
			Intent in = new Intent();
			in.setType("image/*");
			in.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(in, "Select Picture"),SELECT_PICTURE);
		}
	   
	   private Drawable grabImageFromUrl(String url) throws Exception 
	   {
		   // Opens the URL's content as an InputStream and decodes it into a Drawable; any I/O or
		   // URL error is passed to the caller.
		   return Drawable.createFromStream((InputStream) new URL(url).getContent(), "src");
	   }
	   
	   @Override
	   public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		   super.getActivity();
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == SELECT_PICTURE) {
					Uri selectedImageUri = data.getData();
					selectedImagePath = getPath(selectedImageUri);
					// The image must be set on ivprofile before uploadimage runs, because
					// uploadimage reads the drawable back from the view to get the bitmap it
					// sends.
					ivprofile.setImageURI(selectedImageUri);
					uploadimage();
				}
			}
		}	
	   
	   public String getPath(Uri uri) {
		   String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
			// A null cursor and a missing DATA column both give -1, and the method then returns
			// null instead of reading.
			int column_index = cursor==null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if(column_index<0)
				return null;		// no cursor or no DATA column (e.g. a document or cloud provider): no file path
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}

	public void uploadimage() {
		
		// Expects the view to hold a BitmapDrawable, as it does after setImageURI has loaded a
		// bitmap image.
		BitmapDrawable drawable = (BitmapDrawable) ivprofile.getDrawable();
		Bitmap bitmap = drawable.getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 90 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
		byte[] byte_arr = stream.toByteArray();
		// Base64.DEFAULT inserts line breaks; the form entity then URL-encodes the whole string
		// for the POST body.
		image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
		// List to put all the entities in(key/value)
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Put the image string to the first entity
		nameValuePairs.add(new BasicNameValuePair("image", image_str));
		nameValuePairs.add(new BasicNameValuePair("id", lgid_str));
		// Use http client
		HttpClient httpclient;
		HttpPost httppost;
		HttpResponse response; // Get the response
		try {
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(siteurl+"userprofile.php");
			// Put the entities in the post request
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute post request
			response = httpclient.execute(httppost);
			// The returned text isn't used here. Exceptions are printed and the method returns
			// normally.
			convertResponseToString(response);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the entity body in 512-byte chunks and decodes each chunk with the platform's default
	 * charset.
	 */
	public String convertResponseToString(HttpResponse response)
			throws IllegalStateException, IOException {
		String res="";
		StringBuffer buffer = new StringBuffer();
		inputStream = response.getEntity().getContent();
		// Get the Content length of body
		int contentLength = (int) response.getEntity().getContentLength();
		// A negative length means the server sent no Content-Length; for example, a length of -1
		// skips reading and returns "".
		if (contentLength >= 0) {
			byte[] data = new byte[512];
			int len = 0;
			try {
				// while read each block(content) in input stream, and add them
				// in to the buffer
				while (-1 != (len = inputStream.read(data))) {
					buffer.append(new String(data, 0, len));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				inputStream.close(); // Close the stream
			} catch (IOException e) {
				e.printStackTrace();
			}
			res = buffer.toString(); // Change the byte buffered to string
		}
		return res;
	}
	
	/**
	 * Loads the profile details off the main thread while a cancelable progress dialog is shown.
	 * doInBackground returns null, and that result isn't used.
	 */
	class MyDetail extends AsyncTask<String, String, String> {
  		@Override												//Show connecting progress while loading user detail
        protected void onPreExecute() {
            pdetail = ProgressDialog.show(getActivity(), "Connecting...","Loading Your Stuff Detail," + nl + "Please Wait.");
            pdetail.setCancelable(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
        	loadUserDetail();					//load user detail from the server
            return null;
        }

        @Override
        protected void onPostExecute(String result) {			//After completion of connection then progress stop
        	pdetail.dismiss();
        	// If loading failed, detail still holds its placeholders, so the labels read, for
        	// example, "Albums : 0".
        	name.setText(detail[1]);
        	email.setText(detail[2]);
        	albms.setText("Albums : "+detail[3]);
        	pics.setText("Photos : "+detail[4]);
        	vdos.setText("Videos : "+detail[5]);
        	ivprofile.setScaleType(ImageView.ScaleType.FIT_XY);
			ivprofile.setPadding(2, 2, 2, 2);
			ivprofile.setBackgroundResource(R.drawable.border);
			try {
				// The avatar URL is siteurl, then "avatar/", then the stored file name. If loading
				// fails, the exception is printed and the previous image stays.
				ivprofile.setImageDrawable(grabImageFromUrl(siteurl+"avatar/"+detail[0]));
			} catch (Exception e) {
				e.printStackTrace();
				
			}
        	super.onPostExecute(result);
        }
  	}

	JSONObject json_data=null;
	JSONArray jArray;

	Fragment frg;
	Button logout,useruploads,useralbums,editProfile;
	TextView changepic,email,name,albms,pics,vdos,changename;
	ImageView ivprofile;
	ProgressDialog pdetail;
	String rsltProfile,image_str;
	String urlProfile;
	/**
	 * nl is the platform line separator; it splits the progress message onto two lines.
	 */
	String uemail,nl = System.getProperty("line.separator");
	String lgid_str,pname_str,siteurl;
 	Functions fn = new Functions();
	/**
	 * Placeholder values shown when loading fails, in the same index order that loadUserDetail
	 * fills.
	 */
	String[] detail={"pic", "Profile Name", "Email ID", "0", "0", "0"};
	InputStream inputStream;
	/**
	 * The request code onActivityResult checks to recognise the image chooser's result.
	 */
	private static final int SELECT_PICTURE = 1;
	String selectedImagePath;
	ArrayAdapter<String> aryadptrUser;
	
    
}
