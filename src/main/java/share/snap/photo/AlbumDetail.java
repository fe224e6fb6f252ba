/*
 * Shows one album's photos in a grid and offers share, rename and delete actions on the options
 * menu. The album id and name come from the fragment arguments and are combined with the stored
 * user id in albumdetail.php requests. The Album task calls getData in the background, which fills
 * mStrings with each photo's FullPath. onPostExecute then hands those paths to ImageAdapter, which
 * loads them into grid cells through ImageLoader. Tapping a cell parses rsltAlbums again to find
 * that position's UploadId and opens DetailPage. The short share link is requested once at
 * creation and again when sharing if the first attempt returned nothing.
 */
package share.snap.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetail extends Fragment {
	
	GridView photoes;
	TextView alblname;
	/**
	 * These fields are static, so every instance of this fragment shares them. getData and the
	 * click handler overwrite jArray and json_data; getShortUrl, which runs while getData may be
	 * running, keeps its own.
	 */
	static String siteurl,rsltAlbums,raid_str;
	String albmidget;
	String Albumname;
	String alb;
	ArrayAdapter<String> aryadptrAlbums;
	ArrayAdapter<String> aryadptrUser;
	static org.json.JSONObject json_data = null;
	static JSONArray jArray;
	Fragment frg;
	Functions fn=new Functions();
	int uaid;
	String uaid_str,urlAlbums;
	
	
	ImageAdapter imgadp;
	/**
	 * Photo paths in the order of the reply array; ImageAdapter reads it by grid position.
	 */
	String[] mStrings;
	String pname_str;
	String result=null;
	List<String> r = new ArrayList<String>();
	ProgressDialog progressBar;
	
	/**
	 * True when the last getData call found at least one photo; onPostExecute uses it to choose
	 * between filling the grid and showing the empty prompt.
	 */
	boolean setData=false;
	
	String path;
	
	/**
	 * An empty string means no short link yet, and the share action asks again in that case.
	 */
	String shorturl="";
	String sub;
	String msg=null;
	
	String nl=System.getProperty("line.separator");
	
	String img,vdo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.album_detail, container,false);
		
		Bundle bn = getArguments();
		albmidget = bn.getString("AlbumDetail");
		Albumname= bn.getString("albmname");
		
		siteurl = fn.getSiteURL();
		
		alblname=(TextView) view.findViewById(R.id.txtAlbumName);
		alblname.setText(Albumname);
		
		uaid_str = MainTabActivity.getDefaults("user",getActivity().getBaseContext() );
		uaid=Integer.parseInt(uaid_str);
		
		urlAlbums = siteurl+"albumdetail.php?id="+uaid_str+"&Albid="+albmidget;
		// rsltAlbums is set here, before the task starts, so the grid click handler has a reply to
		// parse; getData later overwrites it with its own fetch of the same URL.
		rsltAlbums = fn.getconnection(urlAlbums);
		
		photoes=(GridView) view.findViewById(R.id.gridViewalbum);
		
		// Without this the host never calls onCreateOptionsMenu for this fragment, and the share,
		// edit and delete items do not appear.
		setHasOptionsMenu(true);
		
		Album a=new Album();
       	a.execute();
       	
       	// Runs on the calling thread right after the task is started, so it can overlap with
       	// getData on the worker thread.
       	shorturl=getShortUrl();	
		
		photoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    try {
			    	// The grid position matches the array index because mStrings was built from
			    	// the same array in order, so position 2 opens the third element's UploadId.
			    	jArray = new JSONArray(rsltAlbums);
			    	for(int i = 0; i < jArray.length(); i++){
	       				json_data = jArray.getJSONObject(i);
	    				String cid = json_data.getString("UploadId");
	    				if(i==position){
	    					Bundle bn = new Bundle();
	    		       		bn.putString("detailid",cid);
	        				frg=new DetailPage();
		    	        	frg.setArguments(bn);
		    	        	
		    	        	FragmentTransaction ft = getFragmentManager().beginTransaction();
		    	        	fn.setMyPage(frg, ft);
	    				}
			    	}
		       	}
		     	catch (JSONException e)
		        {
		           e.printStackTrace();
		        }
			}
			});
		
		return view;
	}
	
	
	
	/**
	 * Loads the photo list off the UI thread. The progress dialog is shown before the work and
	 * dismissed afterwards, whatever getData found.
	 */
	class Album extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			progressBar = ProgressDialog.show(getActivity(), null, "Searching...");
			progressBar.setCancelable(true);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				getData();
			} catch (JSONException e) {
			}
			
			// Nothing is returned; onPostExecute reads the outcome from jArray, setData, mStrings
			// and rsltAlbums instead.
			return null;
		}
		

		@Override
		protected void onPostExecute(String result) {
			
			progressBar.dismiss();
			
			// jArray is set to null after the grid is filled, so a later pass only fills it again
			// if its own parse assigns jArray again.
			if(jArray!=null && setData==true){
				imgadp = new ImageAdapter(getActivity(), mStrings);
				photoes.setAdapter(imgadp);
				
				jArray = null;
			}else if(rsltAlbums!=null){
				// The "album is empty" prompt is shown whenever the grid was not filled, unless
				// the reply could not be read (then getData set rsltAlbums to null).
				if(setData==true)
				{
					photoes.setAdapter(null);
					imgadp.notifyDataSetChanged();
				}

				final AlertDialog alertboxErr = new AlertDialog.Builder(getActivity()).create();
				alertboxErr.setIcon(android.R.drawable.ic_dialog_info);
				alertboxErr.setTitle("Warning :");
				alertboxErr.setMessage("Album is empty."+nl+"Would you like to upload ?");
				alertboxErr.setButton("Yes",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {

						MainTabActivity.mTabHost.setCurrentTab(1);
					}

				});
				alertboxErr.setButton2("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						alertboxErr.cancel();
					}
				});				
				alertboxErr.show();
			}
			
			
			super.onPostExecute(result);
		}
		
	}	
	
	
	/**
	 * Percent-encodes the new name for the query string, using %20 rather than '+' for spaces, so
	 * "Trip 2" becomes "Trip%202".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value.replaceAll(" ", "%20");
		}
	}
	
	/**
	 * Asks detailpage.php for a short form of the album's public link and returns the "shr" field
	 * of the first array element. An unreadable reply, an empty array or a missing field all leave
	 * the result as "", which the share action treats as not fetched yet.
	 */
	protected String getShortUrl()
	{
		String shortpath = "";
		String fullpath = "http://albums.example/photoshare/album.php?aid="+albmidget;
		String urldetailshr = siteurl+"detailpage.php?link="+fullpath;
		String rsltdetailshr = fn.getconnection(urldetailshr);
		JSONArray jArray;
		JSONObject json_data;
		
		try {
			jArray = new JSONArray(rsltdetailshr);
			json_data = jArray.getJSONObject(0);
			shortpath = json_data.getString("shr");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shortpath;
	}
	
	/**
	 * Fetches the album listing and rebuilds r and mStrings from each element's FullPath, running
	 * on the task's worker thread. An empty array sets setData to false and leaves mStrings as it
	 * was. A parse failure sets rsltAlbums to null, so onPostExecute then shows neither the grid
	 * nor the prompt.
	 */
	public void getData() throws JSONException
	{
		urlAlbums = siteurl+"albumdetail.php?id="+uaid_str+"&Albid="+albmidget;
		rsltAlbums = fn.getconnection(urlAlbums);
			try {			
				jArray = new JSONArray(rsltAlbums);
				json_data=new JSONObject();
				
				if(jArray.length()>0)
				{
					setData=true;
					// r is cleared before refilling so that a repeated load does not append to the
					// previous paths.
					r.clear();
					for(int j = 0; j < jArray.length(); j++){
						json_data=jArray.getJSONObject(j);
	       				path = json_data.getString("FullPath");
	       				r.add(path);
	       			}
					// The array is sized to r, so three photos give a three-element mStrings and a
					// three-cell grid.
					mStrings = new String[r.size()];
					mStrings = r.toArray(mStrings);
				}else{
					setData=false;
				}
				
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
					rsltAlbums=null;
			    }
	}	
	
// used to put the options on action bar
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    	inflater.inflate(R.menu.album_detail, menu);
    	
    	CreateMenu(menu);
    }
	private void CreateMenu(Menu menu) {
		
		// Items are added in code with ids 2, 3 and 4 in group 0. Each listener returns false, so
		// after it runs the click also goes on to the normal options-item handling.
		MenuItem menualb = menu.add(0,2,0, "Share Album");
		{
	        menualb.setAlphabeticShortcut('r');
	        menualb.setIcon(android.R.drawable.ic_menu_share);
	        menualb.setTitle("Share Album");
	    }
		
		MenuItem menualb1 = menu.add(0,3,0, "EditAlbum");
		{
	        menualb1.setAlphabeticShortcut('e');
	        menualb1.setIcon(android.R.drawable.ic_menu_edit);
	        menualb1.setTitle("Edit Album");
	    }
		
		MenuItem menualb2 = menu.add(0,4,0, "Delete Album");
		{
	        menualb2.setAlphabeticShortcut('d');
	        menualb2.setIcon(android.R.drawable.ic_menu_delete);
	        menualb2.setTitle("Delete Album");
	    }

		menualb.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {

				// The short link is only requested again when the earlier attempt produced
				// nothing; a link already fetched is reused.
				if(shorturl.equals("")){
					shorturl=getShortUrl();
				}
				
				String recipients[] = {};
				
				sub="Short link of '"+Albumname+" - Album' from Share MySnap";
				msg=shorturl;
				
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
				shareIntent.setType("text/plain");
				// createChooser makes the system show the app picker each time rather than opening
				// a remembered default app.
				startActivity(Intent.createChooser(shareIntent, "Share Content :"));
				return false;
			}
		});
		
		menualb1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				
				final Dialog dialogalbm = new Dialog(getActivity());
				dialogalbm.setContentView(R.layout.album_create_edit);
				dialogalbm.setCanceledOnTouchOutside(true);
				dialogalbm.setTitle("Edit Album Name");
				
				final EditText edalb=(EditText) dialogalbm.findViewById(R.id.txtalbeditalb);
				edalb.setText(Albumname);
				
				Button btnalb=(Button) dialogalbm.findViewById(R.id.btneditDylog);
				btnalb.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
						
						final AlertDialog altalbum = new AlertDialog.Builder(getActivity()).create();
						
						String name=edalb.getText().toString();
						
						int l=name.length();

						// Applies the same rules as album creation: the name must not be empty and
						// must be at most 20 characters, counted before encoding.
						if(name.equals(""))
						{
							altalbum.setMessage("Please enter Album Name.");
							altalbum.setCanceledOnTouchOutside(true);
							altalbum.show();
							return;
						}else if(l>20){
							altalbum.setMessage("Please Enter Album Name with maximum 20 Charecters.");
							altalbum.setCanceledOnTouchOutside(true);
							altalbum.show();
							return;
						}
						
						
						String albname=encodeParam(name);
						
						String urleditalb=siteurl+"editalbum.php?id="+uaid_str+"&albid="+albmidget+"&editalbumname="+albname;
						// The returned text is not read. The title and Albumname change right
						// after the call, and later share subjects use the new name.
						fn.getconnection(urleditalb);
						alblname.setText(name);
						Albumname=name;
						dialogalbm.cancel();
					}			
				});
				Button btnedtcncl=(Button) dialogalbm.findViewById(R.id.btneditCnclDialog);
				btnedtcncl.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
						dialogalbm.cancel();
					}
				});
				dialogalbm.show();
				return false;
			}
		});
		
		menualb2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				
				final AlertDialog alertbox = new AlertDialog.Builder(getActivity()).create();
				
				alertbox.setIcon(android.R.drawable.ic_dialog_alert);
				alertbox.setTitle("Confirm");
				alertbox.setMessage("Are You Sure? You want to delete this Album");
				alertbox.setButton("Delete",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {
						
						siteurl = fn.getSiteURL();
						
						// Sends the delAlbid parameter in place of Albid to the same
						// albumdetail.php address used for the listing.
						urlAlbums = siteurl+"albumdetail.php?id="+uaid_str+"&delAlbid="+albmidget;
						
						rsltAlbums = fn.getconnection(urlAlbums);
						
						try {
							// Only a first element whose "dlt" field is the string "true" counts
							// as a deletion. Any other value, an unreadable reply or an empty
							// array returns silently and stays on this page.
							if(! new JSONArray(rsltAlbums).getJSONObject(0).getString("dlt").equals("true"))
								return;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						Toast.makeText(getActivity(),"Album Deleted",Toast.LENGTH_LONG).show();
							
						// A new AlbumList replaces the tab content and rebuilds its rows from a
						// fresh request; the transaction is added to the back stack.
						Fragment f1 = new AlbumList();
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.replace(android.R.id.tabcontent, f1);
						ft.addToBackStack(null);
						ft.commit();
					}
				});
				
				
				alertbox.setButton2("Cancel", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
						
						alertbox.cancel();
					}
				});
				
				
				alertbox.show();
				
				
				return false;
			}
		});
	}
	
	/**
	 * Grid adapter over an array of image paths; getItem and getItemId both return the position
	 * itself, not the path.
	 */
	public class ImageAdapter extends BaseAdapter {
        
        private Activity activity;
        private String[] data;
        private LayoutInflater inflater = null;
        public ImageLoader imageLoader; 
        
        public ImageAdapter(Activity a, String[] d) {
            activity = a;
            data=d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=new ImageLoader(activity.getApplicationContext());
            
        }

        public int getCount() {
            return data.length;
        }
        
        public Object getItem(int position) {
            return position;
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            ViewHolder holder;
            // Cells are recycled: a view and ViewHolder are created only when convertView is null,
            // and otherwise the holder stored in the view's tag is reused, so findViewById runs
            // once per cell.
            if(convertView==null){
                vi = inflater.inflate(R.layout.item, null);
                
                holder=new ViewHolder();
                holder.image=(ImageView)vi.findViewById(R.id.image);
                holder.image.setPadding(2, 2, 2, 2);
                holder.image.setBackgroundResource(R.drawable.border);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                
                vi.setTag(holder);
            }
            else 
                holder=(ViewHolder)vi.getTag();
            
            vi.setPadding(0, 0, 0, 5);
            

            // The tag is reset on every bind, including recycled cells, so it always holds the
            // path for the current position.
            holder.image.setTag(data[position]);
            imageLoader.DisplayImage(data[position], activity, holder.image);

            return vi;
        }
        
        public class ViewHolder{
            public ImageView image;
        }
    }
}
