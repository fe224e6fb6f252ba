/*
 * Shows the most visited uploads as an image grid and opens a detail page when one is tapped.
 * onCreateView fetches the list JSON from the site's topten endpoint, then starts the Top task,
 * which pulls each FullPath into mStrings in the background and afterwards binds them to the grid
 * through ImageAdapter. The parsed array lives in the static jArray, which both the task and the
 * click listener read; the listener maps a tapped position back to that entry's UploadId.
 */
package share.snap.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopTen extends Fragment {
	TextView tv;
	GridView top10;
	ImageAdapter imgadp;
	static String siteurl;
	String urltop10, rsltop10;
	static JSONArray jArray;
	static JSONObject json_obj=null;
	Functions fn = new Functions();
	public ProgressDialog pd;
	String[] mStrings;
	List<String> r = new ArrayList<String>();
	Fragment frg;

    
    @Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.top_ten, container, false);
            setHasOptionsMenu(true);
    		tv = (TextView) view.findViewById(R.id.textViewtop10);
    		top10 =(GridView)view.findViewById(R.id.top10Gridview);
    		siteurl = fn.getSiteURL();
    		// The query asks for twelve entries; the grid shows however many the response actually
    		// holds.
    		urltop10 = siteurl+"topten.php?top=12";
    		rsltop10 = fn.getconnection(urltop10);
    		// A null response skips both the task and the click listener, leaving the grid empty
    		// with no message.
    		if(rsltop10!=null){
            Top ten = new Top();
    		ten.execute();
    		try {
				jArray = new JSONArray(rsltop10);
				json_obj = jArray.getJSONObject(0);
				top10.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Walks the whole array and only opens a page when the index equals the tapped
					// position; a tap on position 2 passes the third object's UploadId as detailid
					// to DetailPage.
					for (int i = 0; i < jArray.length(); i++) { 
					try {
					json_obj = jArray.getJSONObject(i);
					String cid=json_obj.getString("UploadId");
					if(i==position){
							Bundle bn= new Bundle();
							bn.putString("detailid", cid);
							frg = new DetailPage();
			                frg.setArguments(bn);
			                FragmentTransaction ft = getFragmentManager().beginTransaction();
			                fn.setMyPage(frg, ft);
			  			}
					}
					catch (JSONException e) {
					e.printStackTrace();
					}
          }	
				}
		 });
	}catch (JSONException e) {
		e.printStackTrace();
    }
  }
    return view;
   }
    
    /**
     * Adapter for the grid: one cell per URL in data, each cell an ImageView that ImageLoader
     * fills from that URL.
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
    		// Returns the position itself rather than the URL at that position.
    		return position;
    	}
    	
    	public long getItemId(int position) {
    		return position; 
    	}
    	
    	public class ViewHolder{
            public ImageView image;
        }
    	

    	public View getView(int position, View convertView, ViewGroup parent) {
    		View vi=convertView;
            ViewHolder holder;
            // A cell is inflated and styled only when no recycled view is offered; a recycled cell
            // reuses the ViewHolder kept in its tag, so the padding, border and scale type set
            // here carry over.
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
            // Tagging the image with its URL ties the view to the entry it now shows, since
            // recycled cells move between entries.
            holder.image.setTag(data[position]);
            imageLoader.DisplayImage(data[position], activity, holder.image);
    		return vi;
    	}
    }
    
    class Top extends AsyncTask<String, String, String> {
    	
        @Override
        protected void onPreExecute() {
        	pd = ProgressDialog.show(getActivity(), "Loading...", "Top Most Visited.");
    		pd.setCancelable(true);
       		super.onPreExecute();
        }
        
        @Override
		protected String doInBackground(String... params) {
                try {                      
					// Re-parses the same response text read in onCreateView and rebuilds r from
					// scratch, so mStrings holds one FullPath per array entry in the same order as
					// the grid positions the click listener relies on.
					jArray = new JSONArray(rsltop10);
					json_obj = new JSONObject();
					r.clear();
					for (int j = 0; j < jArray.length(); j++) {
					json_obj = jArray.getJSONObject(j);
					r.add(json_obj.getString("FullPath"));
					}
					mStrings = new String[r.size()];
					mStrings = r.toArray(mStrings);  
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
                return null;
            }

            @Override
			protected void onPostExecute(String result) {
            	pd.dismiss();
            	// An empty array shows a toast instead of binding an adapter.
            	if(jArray.length() > 0){
          	  imgadp = new ImageAdapter(getActivity(),mStrings);
          	  top10.setAdapter(imgadp);
            	}
            	else{
           	  Toast.makeText(getActivity(), "There is no Top Ten.", Toast.LENGTH_SHORT).show();
           	 	}
            	super.onPostExecute(result);
            }
        }
  
}
