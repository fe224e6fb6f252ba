/*
 * Keyword search screen that shows matching uploads in an image grid and opens a detail page for a
 * tapped cell. Both the button and the keyboard search action check the keyword and start
 * SystemService with "CheckConnection" (request 1). The keyboard path first asks it to hide the
 * keyboard (request 3). onActivityResult reads the static SystemService.netStatus and, if it is
 * true, runs the Search task. Search calls getData in the background, which posts the keyword and
 * turns the JSON reply into jArray, mStrings and setData. onPostExecute builds the ImageAdapter
 * from mStrings and moves jArray into jArrayCopy, which the grid click handler uses to find
 * UploadId. The JSON fields and editSearch are static, so every instance of this fragment shares
 * them.
 */
package share.snap.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTab extends Fragment {
	static EditText editSearch;
	Button btnSearch;
	Spinner sp;
	GridView viewSearch;
	RelativeLayout layout;
	TextView srch;
	TextView txtresult;
	String searchKeyword;
	static String siteurl;
	static String imageurl;
	String[] mStrings;
	Bitmap b;
	SystemService obj;
	/**
	 * jArray holds the newest parsed reply until onPostExecute moves it into jArrayCopy.
	 * jArrayCopy is what grid clicks read.
	 */
	static JSONArray jArray = new JSONArray();
	static JSONArray jArrayCopy = new JSONArray();
	static JSONObject json_data = null;
	Functions fn = new Functions();
	static int flag = 0;
	Fragment frg;
	List<String> r = new ArrayList<String>();
	ProgressDialog progressBar;
	String spinnerValue = "Image";
	String path;
	ArrayAdapter<String> ad;
	List<String> r1;
	String str;

	String result = null;
	InputStream is = null;
	/**
	 * Becomes true once a parse finds at least one item. The Refresh item, onDestroy and
	 * onPostExecute test it before touching imgadp.
	 */
	boolean setData = false;
	/**
	 * strings and arr_images are parallel arrays read by the same position in MyAdapter.
	 */
	String[] strings = { "Image", "Video" };
	int[] arr_images = { R.drawable.imagesearch, R.drawable.videosearch };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.search_tab, container, false);
		siteurl = fn.getSiteURL();

		obj = new SystemService();
		layout = (RelativeLayout) view.findViewById(R.id.rel_layout);
		srch = (TextView) view.findViewById(R.id.Search);
		srch.setText(null);
		txtresult = (TextView) view.findViewById(R.id.txtResult);
		txtresult.setText(null);
		viewSearch = (GridView) view.findViewById(R.id.gridViewSearch);
		viewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Scans every result but opens DetailPage only for the index equal to the tapped
				// position. Grid order matches array order because mStrings was built in the same
				// loop. Tapping cell 2 passes jArrayCopy[2]'s UploadId as the "detailid" string.
				for (int i = 0; i < jArrayCopy.length(); i++) {
					try {

						json_data = jArrayCopy.getJSONObject(i);
						int cid = json_data.getInt("UploadId");
						String tid = String.valueOf(cid);
						if (i == position) {
							Bundle bn = new Bundle();
							bn.putString("detailid", tid);
							frg = new DetailPage();
							frg.setArguments(bn);
							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							fn.setMyPage(frg, ft);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

		editSearch = (EditText) view.findViewById(R.id.editSearch);
		editSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		editSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						boolean handled = false;
						// Only the search action is handled and returns true. Other editor actions
						// keep their default behavior.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							Intent i = new Intent();
							i.setClass(getActivity(), SystemService.class);
							i.putExtra("GetSystemService", "HideKeyboard");
							// The search continues in onActivityResult, request code 3, through
							// afterHideSoftKeyboard.
							startActivityForResult(i, 3);
							handled = true;
						}
						return handled;
					}
				});

		btnSearch = (Button) view.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyword = editSearch.getText().toString();

				// The keyword is not trimmed, so text of only spaces counts as a keyword.
				if (!searchKeyword.equals("")) {

					Intent i = new Intent();
					i.putExtra("GetSystemService", "CheckConnection");
					i.setClass(getActivity(), SystemService.class);
					// Request code 1 makes onActivityResult check SystemService.netStatus before
					// searching. resultCode is not consulted.
					startActivityForResult(i, 1);

				} else {

					Toast.makeText(getActivity(),
							"Please Enter Search Keyword.", Toast.LENGTH_SHORT)
							.show();


				}
			}
		});

		return view;

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (SystemService.netStatus) {
				search();
			} else {
				Toast.makeText(
						getActivity(),
						"There seems to be no internet access, please try again later!",
						(Toast.LENGTH_LONG)).show();
			}

		}

		if (requestCode == 3)
			afterHideSoftKeyboard();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		CreateMenu(menu);
	}

	private void CreateMenu(Menu menu) {

		// Refresh only re-attaches the existing adapter; it does not query the server again.
		MenuItem mnu1 = menu.add(0, 0, 0, "Refresh");
		mnu1.setAlphabeticShortcut('R');
		mnu1.setTitle("Refresh");
		mnu1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (setData) {
					viewSearch.setAdapter(imgadp);
					imgadp.notifyDataSetChanged();
				}
				return true;
			}
		});

	}
	
	@Override
	public void onDestroy() 
	{   
    // imgadp exists only after a search with results, so the guard avoids touching a null adapter.
    if(setData){
		     viewSearch.setAdapter(null);
		     imgadp.imageLoader.clearCache();
		     imgadp.notifyDataSetChanged();
    }
    super.onDestroy();
  }

	/**
	 * Reached after the keyboard is hidden, and repeats the button's keyword check and connection
	 * request.
	 */
	public void afterHideSoftKeyboard() {
		{
			
			searchKeyword = editSearch.getText().toString();

			if (!searchKeyword.equals("")) {
				Intent i = new Intent();
				i.putExtra("GetSystemService", "CheckConnection");
				i.setClass(getActivity(), SystemService.class);
				startActivityForResult(i, 1);
			} 
			else 
			{

				Toast.makeText(getActivity(), "Please Enter Search Keyword.",
						Toast.LENGTH_SHORT).show();
			}
		
	  }

	}
	

	public void search() {

		Search s = new Search();
		s.execute();
	}

	/**
	 * Runs on the Search task's background thread and resets r, is and result first. The keyword
	 * goes in the query string and the form body is empty. A request failure is only logged and
	 * leaves is null, so the read step fails too and result stays null.
	 */
	public void getData() throws JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		r = new ArrayList<String>();
		is = null;
		result = null;
		try {
			// http post
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(siteurl + "getSearchItem.php?Images="
					+ URLEncoder.encode(searchKeyword, "UTF-8"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			e.printStackTrace();

		}
		// convert response to string
		try {
			// Each line is rejoined with "\n" to rebuild the whole response body.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

			result = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// Expects an array of objects that each have "FullPath". For example,
			// [{"FullPath":"a.jpg","UploadId":7}] gives mStrings {"a.jpg"} and setData true. An
			// empty array sets setData false and leaves mStrings as it was. A parse failure is
			// logged and leaves setData unchanged.
			jArray = new JSONArray(result);
			json_data = new JSONObject();

			if (jArray.length() > 0) {
				setData = true;
				for (int j = 0; j < jArray.length(); j++) {
					json_data = jArray.getJSONObject(j);
					path = json_data.getString("FullPath");
					r.add(path);
				}

				mStrings = new String[r.size()];
				mStrings = r.toArray(mStrings);

			} else {
				setData = false;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Spinner adapter that shows a label and icon for each row. The label and icon come from
	 * strings and arr_images by position, so the given array may hold at most two entries.
	 */
	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		// Inflates a row with the label and icon for the given position
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			// A fresh row is inflated on every call; convertView is not reused.
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.row_img_txt, parent, false);

			TextView label = (TextView) row.findViewById(R.id.textListRow);
			label.setText(strings[position]);

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(arr_images[position]);

			return row;

		}
	}

	ImageAdapter imgadp;

	public class ImageAdapter extends BaseAdapter {
		private Activity activity;
		public ImageLoader imageLoader;
		private String[] data;
		private LayoutInflater inflater = null;

		public ImageAdapter(Activity a, String[] d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each adapter gets its own ImageLoader built on the application context, and
			// onDestroy clears its cache.
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		public int getCount() {
			return data.length;
		}

		/**
		 * getItem returns the position itself, not the path.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			ViewHolder holder;
			// New cells are inflated and styled once, and the holder is kept in the tag. Recycled
			// cells reuse that holder.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) vi.findViewById(R.id.image);
				holder.image.setPadding(2, 2, 2, 2);
				holder.image.setBackgroundResource(R.drawable.border);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			vi.setPadding(0, 0, 0, 5);

			// A recycled cell gets a new tag and image request for its current position every
			// time.
			holder.image.setTag(data[position]);
			imageLoader.DisplayImage(data[position], activity, holder.image);
			return vi;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	/**
	 * Returns "failed" only if getData throws; a null result means the search finished.
	 */
	class Search extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			progressBar = ProgressDialog.show(getActivity(), null,
					"Searching...");
			progressBar.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				getData();
			} catch (Exception e) {
				return "failed";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog is dismissed before either outcome, so it never stays open.
			progressBar.dismiss();
			if (result != null) {
				Toast.makeText(getActivity(), "There seems to be no internet access, please try again later!",
						Toast.LENGTH_LONG).show();
				return;
			}

			srch.setText("Search Result For : ");
			txtresult.setText(searchKeyword);
			
			// With results, the grid gets a new adapter and jArrayCopy takes the array for click
			// lookups. jArray is then cleared.
			if (jArray != null && setData) {

				imgadp = new ImageAdapter(getActivity(), mStrings);
				viewSearch.setAdapter(imgadp);
				jArrayCopy = jArray;
				jArray = null;

			} else {
				// A grid from an earlier search is emptied and the flag reset before the "not
				// found" toast shows.
				if (setData) {
					viewSearch.setAdapter(null);
					imgadp.notifyDataSetChanged();
					setData = false;
				}
				Toast.makeText(getActivity(), "Search Item Not Found.",
						Toast.LENGTH_SHORT).show();

			}

			super.onPostExecute(result);

		}

	}

}
