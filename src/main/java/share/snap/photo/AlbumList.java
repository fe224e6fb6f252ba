/*
 * Lists the user's albums with their photo and video counts, built from the albumlist.php reply
 * for the stored user id. Each JSON element becomes a map with id, albmname, photo and video keys
 * in the static list, which a SimpleAdapter binds to the row layout. Tapping a row passes its id
 * and name to a new AlbumDetail, and the create button opens AlbumCreate. Because list is static
 * and each onCreateView appends to it, it is cleared before navigating away and in onPause.
 */
package share.snap.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumList extends Fragment {

	ListView lv;
	ArrayAdapter<String> aryadptrAlbums;
	ArrayAdapter<String> aryadptrUser;
	ArrayAdapter<String> aryadptrdata=null;
	
	JSONArray jArray;
	org.json.JSONObject json_data=null;
	String vdo;
	Fragment frg;
	Functions fn=new Functions();
	
	String img;
	String alb;
	String uaid_str,urlAlbums,rsltAlbums,siteurl;

	/**
	 * Static, so it outlives this fragment; without the clears, rebuilding the view would list
	 * every album twice.
	 */
	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	

	String albmId,albmName,pname_str;
	Button createnew;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.album_list, container, false);
                
        lv = (ListView) view.findViewById(R.id.listViewAlbum);
       
        uaid_str = MainTabActivity.getDefaults("user",getActivity().getBaseContext() );
		
		siteurl = fn.getSiteURL();
		
		urlAlbums = siteurl+"albumlist.php?id="+uaid_str;
		
		rsltAlbums = fn.getconnection(urlAlbums);
		
		// The three from keys map in order onto the three row TextViews; the "id" key is stored in
		// each map but not shown.
		SimpleAdapter adapter = new SimpleAdapter(
				getActivity(), list, R.layout.album_list_row, 
				new String[] { "albmname", "photo","video" },
				new int[] { R.id.AlbumName, R.id.NoOfPhotoes,R.id.NoOfVideos });
		
		
		List<String> lst=new ArrayList<String>();
		try {
			jArray = new JSONArray(rsltAlbums);
			json_data=null;
			for(int i = 0; i < jArray.length(); i++) {
				json_data = jArray.getJSONObject(i);
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("id",json_data.getString("AlbmID"));
				temp.put("albmname",json_data.getString("AlbumNames"));
				// Counts are stored with their label, so an Images value of 4 is shown as "Photos
				// : 4".
				temp.put("photo", "Photos : "+json_data.getString("Images"));
				temp.put("video", "Videos : "+json_data.getString("Videos"));
				list.add(temp);
			}
			
			aryadptrdata=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lst);
			
			} catch (JSONException e) {
			   e.printStackTrace();
		}
       
		createnew=(Button) view.findViewById(R.id.btnCreateAlbum);
        createnew.setOnClickListener(new View.OnClickListener() {
     	public void onClick(View v) {
     		list.clear();
			frg=new AlbumCreate();
	       	FragmentTransaction ft = getFragmentManager().beginTransaction();
			fn.setMyPage(frg, ft);			
     	}
        });
        
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// SimpleAdapter reports each row's position as its id, so exactly one loop index
				// matches and the tapped row is opened once.
				for(int i = 0; i < jArray.length(); i++) {
   				
					if(i==id){
						Object o = lv.getItemAtPosition(position);
						// The album id and name come from the tapped row's map, not from jArray.
						Object v = ((HashMap) o).get("id");
						Object n = ((HashMap) o).get("albmname");
						String na=n.toString() ;
						String id1 = v.toString() ;
						
						Bundle bn = new Bundle();
			       		bn.putString("AlbumDetail",id1);
			       		bn.putString("albmname",na);

				    	frg = new AlbumDetail();
				    	frg.setArguments(bn);
			        	
						FragmentTransaction ft = getFragmentManager().beginTransaction();
			        	
						fn.setMyPage(frg, ft);

						// Cleared after navigating so that coming back rebuilds the list without
						// duplicates.
						list.clear();
					}
				
				}
			}
			});
			
	return view;
	}

	/**
	 * Fragment declares no onBackPressed, so this runs only when some caller invokes it directly.
	 */
	public void onBackPressed() {
		list.clear();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Clearing on pause leaves the list empty whenever the fragment leaves the screen, so the
		// next onCreateView starts from nothing.
		list.clear();
	}
}
