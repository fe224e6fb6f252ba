/*
 * Shows the signed-in user's uploads as a list of thumbnails with title, date and album.
 * onCreateView reads the stored user id, builds the userprofile.php query and starts MyUploads.
 * The task's background step calls getUploads, which fills the shared row table and the mStrings
 * path array. onPostExecute then reads the status left in uploadResult and either binds
 * LazyAdapterUploads or offers to switch to the upload tab. Tapping a row opens DetailPage with
 * that row's upload id.
 */
package share.snap.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUploads extends Fragment {
	 ListView lvupldoads; 
	 String[] mStrings;
	 Fragment frg;
	 String[][] row ; 
	 LazyAdapterUploads adapter;
	 static JSONObject json_obj = null;	
	 static String siteurl;
	 static JSONArray jArray = null;
	 String urlUploads;
	Functions functions = new  Functions();;
	ProgressDialog pduplods;
	String rsltUploas = null;
	String path,uuid_str;
	 String newLine = System.getProperty("line.separator");
	 String uploadResult="n";
	 List <String> filePaths = new ArrayList<String>();
	 
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.user_uploads, container,false);
			
			// uuid_str must hold a decimal integer, because getUploads parses it with
			// Integer.parseInt outside its try block; a non-numeric id throws there instead of
			// returning "e".
			uuid_str = MainTabActivity.getDefaults("user",getActivity().getBaseContext());			
			
			siteurl = functions.getSiteURL();
			urlUploads = siteurl + "userprofile.php?id4ups="+uuid_str;
			
			rsltUploas = functions.getconnection(urlUploads);
			lvupldoads = (ListView) v.findViewById(R.id.listViewUploads);
			
			// The fetch and parse run in MyUploads off the main thread, so the view is returned at
			// once and the list stays empty until onPostExecute binds the adapter.
			MyUploads u = new MyUploads();
			u.execute();
			
			return v;
		}
	 
	 /**
	  * Fetches and parses the uploads. Returns "y" only when the server sends a non-empty JSON
	  * array and "n" when it is empty. When the reply can't be read or parsed the trace is printed
	  * and "e" is returned, so that neither the list nor the "No Uploads" prompt is shown.
	  */
	 public String getUploads() {
			int uuid_int=Integer.parseInt(uuid_str);
			String rslt ="n";
			urlUploads = siteurl + "userprofile.php?id4ups="+uuid_str;
			
			rsltUploas = functions.getconnection(urlUploads);
			try {
				jArray = new JSONArray(rsltUploas);
				json_obj = new JSONObject();

				if (jArray.length() > 0) {
					rslt = "y";
					// Columns are 0 UploadId, 1 UploadTitle, 2 UploadDateTime, 3 AlbumName; row
					// index j lines up with index j of filePaths and so of mStrings, which getView
					// relies on.
					String[][] Listupladsdet = new String[jArray.length()][4];
					row = Listupladsdet;
					// Cleared so that a repeated fetch does not append paths to an earlier one's
					// and leave mStrings longer than row.
					filePaths.clear();
					for (int j = 0; j < jArray.length(); j++) {
						json_obj = jArray.getJSONObject(j);

						Listupladsdet[j][0] = json_obj.getString("UploadId");
						Listupladsdet[j][1] = json_obj.getString("UploadTitle");
						Listupladsdet[j][2] = json_obj.getString("UploadDateTime");
						// Album names are not shown for ids from 100000 on
						if(uuid_int>=100000){
							Listupladsdet[j][3]="";
						}else{
							Listupladsdet[j][3] = json_obj.getString("AlbumName");
						}
						filePaths.add(json_obj.getString("FullPath"));
					}

					// toArray fills the given array when it is large enough, so sizing it to
					// filePaths.size() yields one full path per row.
					mStrings = new String[filePaths.size()];

					mStrings = filePaths.toArray(mStrings);					

				} else {
					rslt = "n";

				}

			} catch (Exception e1) {
				e1.printStackTrace();
				rslt = "e";
			}
			return rslt;
		}
	 
	 public class LazyAdapterUploads extends BaseAdapter {

			private Activity activity;
			private String[] data;
			private LayoutInflater inflater = null;
			public ImageLoader imageLoader;

			/**
			 * arrimgpath is mStrings; its length becomes getCount, so it must not exceed the
			 * length of the row table that getView reads.
			 */
			public LazyAdapterUploads(Activity temp, String[] arrimgpath) {
				
				activity = temp;
				data = arrimgpath;
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				imageLoader = new ImageLoader(activity.getApplicationContext());
			}

			public int getCount() {
				return data.length;
			}

			public Object getItem(int position) {
				return position;
			}

			/**
			 * Returning the position makes the id passed to onItemClick equal to the tapped row
			 * index.
			 */
			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View vi = convertView;
				ViewHolder holder;
				// A recycled row already carries its ViewHolder as its tag, so only new rows are
				// inflated and looked up. Every row still has its texts and image reset, because a
				// recycled view shows the previous item.
				if (convertView == null) {
					vi = inflater.inflate(R.layout.list_row_upload, null);
					holder = new ViewHolder();
					holder.content = (ImageView) vi.findViewById(R.id.containt);
					holder.title = (TextView) vi.findViewById(R.id.Title);
					holder.time = (TextView) vi.findViewById(R.id.SubDetail1);
					holder.albm = (TextView) vi.findViewById(R.id.SubDetail2);

					vi.setTag(holder);
				} else {
					holder = (ViewHolder) vi.getTag();
				}				
				
				holder.title.setText(row[position][1]);
				holder.time.setText(row[position][2]);
				holder.albm.setText(row[position][3]);

				holder.content.setPadding(2, 2, 2, 2);
				holder.content.setBackgroundResource(R.drawable.border);
				holder.content.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.content.setMinimumHeight(100); 
				holder.content.setMinimumWidth(100);
				holder.content.setTag(data[position]);				

				// The image is fetched by its path through imageLoader, whose cache the listener
				// below clears.
				imageLoader.DisplayImage(data[position], activity, holder.content);
				return vi;
			}
			
			public class ViewHolder {
				public ImageView content;
				public TextView title, time, albm;

			}

		}
	 
	 class MyUploads extends AsyncTask<String, String, String> {
			@Override
			protected void onPreExecute() {
				pduplods = ProgressDialog.show(getActivity(), "Connecting...", "Loading Your Uploads," + newLine + "Please Wait.");
				// Cancelling only closes the dialog; the task keeps running, and onPostExecute
				// still dismisses it and fills the list.
				pduplods.setCancelable(true);
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... args) {
				// The status travels in the uploadResult field rather than in the task's return
				// value, so onPostExecute reads the field and ignores result.
				uploadResult = getUploads();
				return null;

			}

			protected void onPostExecute(String result) {
				pduplods.dismiss();
				if (uploadResult.equals("n")) {
					final  AlertDialog alertboxErr = new AlertDialog.Builder(getActivity()).create();
					alertboxErr.setIcon(android.R.drawable.ic_dialog_info);
					alertboxErr.setTitle("Warning :");
					alertboxErr.setMessage("You have No Uploads" + newLine+"Would you like to upload ?");
					
					alertboxErr.setButton("Yes",new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface arg0, int arg1) {
							// Yes switches MainTabActivity's tab host to tab index 1.
							MainTabActivity.mTabHost.setCurrentTab(1);
						}
					});
					
					alertboxErr.setButton2("No",new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface arg0, int arg1) {
							alertboxErr.cancel();
						}
					});
					alertboxErr.show();
				}

				else if (uploadResult.equals("y")) {
					adapter = new LazyAdapterUploads(getActivity(), mStrings);
					lvupldoads.setAdapter(adapter);
					lvupldoads.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Because getItemId returns the position, this loop acts once, at i
							// equal to the tapped position. Tapping the third row gives id 2 and
							// sends row[2][0] as "detailid" to DetailPage.
							for (int i = 0; i < jArray.length(); i++) {
								if(i==(int) id){
									Bundle bn = new Bundle();
									bn.putString("detailid",row[i][0]);
									frg = new DetailPage();
									frg.setArguments(bn);
									FragmentTransaction ft = getFragmentManager().beginTransaction();
									functions.setMyPage(frg,ft);
								}
							}
							
					}
					});
				}
				super.onPostExecute(result);
			}
		}
	 
	 public View.OnClickListener listener = new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// adapter is set only after a fetch returns "y", so this listener assumes the list
				// has been bound. Clearing the cache and notifying makes the visible rows call
				// getView again and reload their images.
				adapter.imageLoader.clearCache();
				adapter.notifyDataSetChanged();

			}
		};
		
}
