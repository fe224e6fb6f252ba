/*
 * Shows the comments for one item and lets the signed-in user add, edit and delete their own.
 * getAllComments fetches a JSON array from the server and rebuilds the list, one row per comment.
 * Only the comment's author gets edit and delete icons, and both go to the shared commentListener.
 * Adding and editing share the dialog in postComment, which chooses the request from its
 * arguments. Every request reuses the same URL, result, array and object fields, and a reported
 * success (and, for posts, a failure too) ends with getAllComments redrawing the list.
 */
package share.snap.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailComments extends Fragment{

	JSONArray jArray;
	/**
	 * The URL and result strings are overwritten by every request, so each one holds only the
	 * latest request and its response.
	 */
	String rsltdetailallcmt,siteurl,detailid4cmntget,urldetailallcmt,usrid_str;
	TextView tot;
	LinearLayout llallcmts;
	Button btnCmnt;
	Functions functions = new Functions();
	String newLine = System.getProperty("line.separator");
	JSONObject json_obj = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
	    View view = inflater.inflate(R.layout.detail_comments, container, false);
	    
		final AlertDialog alertboxcmnt = new AlertDialog.Builder(getActivity()).create();
		
	    // The user id is read from stored defaults under "user"; the click handler below treats an
	    // empty string as not logged in.
	    usrid_str = MainTabActivity.getDefaults("user", getActivity().getBaseContext());
	    
	    // The fragment needs arguments holding "detailid4cmnt"; that id selects whose comments are
	    // loaded and where new comments go.
	    detailid4cmntget = getArguments().getString("detailid4cmnt");
	    
	    tot = (TextView)view.findViewById(R.id.textTotCmnts);
		llallcmts = (LinearLayout)view.findViewById(R.id.AllCommentLinearLayout);
		
		
		btnCmnt = (Button)view.findViewById(R.id.btnCmnt);
		btnCmnt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String cmntmsg ="";
				
				// A guest without a user id sees a login prompt instead of the dialog; "Yes"
				// switches the host to tab index 3.
				if(usrid_str.equals("")){
					
					alertboxcmnt.setIcon(android.R.drawable.ic_dialog_info);
			    	alertboxcmnt.setTitle("Would you like to Login ?");
					alertboxcmnt.setMessage("To Post Comment on this content,"+newLine+"you have to login");
					alertboxcmnt.setButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,int whichButton){
							MainTabActivity.mTabHost.setCurrentTab(3);
						}
					});
					alertboxcmnt.setButton2("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							alertboxcmnt.cancel();							
						}
					});
					alertboxcmnt.show();
				}else{
					// An empty message, the item id and a comment id of 0 make postComment send a
					// new comment rather than an edit.
					postComment(cmntmsg,detailid4cmntget,0);
				}
			}
		});
		
		// siteurl has to be set before getAllComments, because every request URL is built from it.
		siteurl = functions.getSiteURL();
		
		getAllComments();
		
		return view;
	}	
	
	
	
	public void getAllComments(){
		
		// The list is cleared first, so each call after a post, edit or delete rebuilds the rows
		// instead of adding duplicates.
		llallcmts.removeAllViews();
		
		urldetailallcmt =siteurl+"detailpage.php?id4cmt="+detailid4cmntget;
		rsltdetailallcmt = functions.getconnection(urldetailallcmt);
		
		try {
			jArray = new JSONArray(rsltdetailallcmt);
			json_obj = null;
		
			int t=jArray.length();
			// The count is the array length, so three entries show "3 Comments", even if a later
			// row fails to build.
			tot.setText(t+" Comments");
			
			// Each entry needs CmntId, Name, CmntDateTime, CmntDesc and UserId; a missing key or a
			// non-numeric CmntId jumps to the catch, which keeps the rows already added and ends
			// the loop.
			for(int i=0; i< jArray.length(); i++){
						json_obj = jArray.getJSONObject(i);
						
						int cmtid = Integer.parseInt(json_obj.getString("CmntId"));
						
						RelativeLayout rl = new RelativeLayout(getActivity());
						rl.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						rl.setPadding(0, 2, 0, 10);
						rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgtranse));
						
						LayoutParams usrprm = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				        usrprm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				        usrprm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				        TextView usr = new TextView(getActivity());
				        // The name view needs an id so the time (RIGHT_OF) and the message (BELOW)
				        // can be placed against it. Every row reuses the same id, but the rules
				        // are resolved inside each row's own RelativeLayout.
				        usr.setId(R.id.CommentUser);
				        usr.setPadding(4, 0, 5, 0);
				        usr.setGravity(Gravity.LEFT);
				        usr.setTypeface(null, Typeface.BOLD);
				        usr.setText(json_obj.getString("Name"));   		 
				        rl.addView(usr, usrprm);
				        

				        LayoutParams tmprm = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				        tmprm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				        tmprm.addRule(RelativeLayout.RIGHT_OF,usr.getId());
				        TextView time = new TextView(getActivity());
				        time.setTypeface(null, Typeface.ITALIC);
				        time.setPadding(2, 0, 0, 0);
				        time.setText(json_obj.getString("CmntDateTime"));   		 
				        rl.addView(time, tmprm);
				        

				        LayoutParams msgprm = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				        msgprm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				        msgprm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				        msgprm.addRule(RelativeLayout.BELOW,usr.getId());
				        TextView msg = new TextView(getActivity());
				        msg.setGravity(Gravity.LEFT);
				        msg.setPadding(7, 0, 1, 5);
				        msg.setText(json_obj.getString("CmntDesc"));   		 
				        rl.addView(msg, msgprm);
				        
				        
				        // only the author of a comment gets edit and delete buttons
				        if(json_obj.getString("UserId").equals(usrid_str)){
					        // Both icons are pinned to the top right. The larger right padding on
					        // edit (55) than on delete (10) draws the edit image to the left of
					        // the delete image.
					        LayoutParams edtprm = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					        edtprm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					        edtprm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					        ImageView edt = new ImageView(getActivity());
					        edt.setClickable(true);
					        edt.setImageResource(R.drawable.edit_cmnt);
					        edt.setPadding(0, 1, 55, 0);
					        // The icon's view id carries the comment id and its tag names the
					        // action; commentListener reads both back.
					        edt.setId(cmtid);
					        edt.setTag("edit");
					        edt.setOnClickListener(commentListener);
					        rl.addView(edt, edtprm);
					        

					        LayoutParams dltprm = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					        dltprm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					        dltprm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					        ImageView dlt = new ImageView(getActivity());
					        dlt.setClickable(true);
					        dlt.setImageResource(R.drawable.dlt_cmnt);
					        dlt.setPadding(0, 1, 10, 0);
					        dlt.setId(cmtid);
					        dlt.setTag("delete");
					        dlt.setOnClickListener(commentListener);
					        rl.addView(dlt, dltprm);
				        }
				        
				        llallcmts.addView(rl);
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A single listener serves every edit and delete icon; it casts the clicked view to ImageView
	 * and branches on the tag.
	 */
	private OnClickListener commentListener = new OnClickListener() {
		public void onClick(View view) {
			ImageView cmt=(ImageView)view;
			final int idcmt = cmt.getId();
			String tg = String.valueOf(cmt.getTag());

			// Deleting asks for confirmation first; the request goes out only when "Delete" is
			// pressed.
			if(tg.equals("delete")){
				final AlertDialog alertboxCmt = new AlertDialog.Builder(getActivity()).create();
				alertboxCmt.setIcon(android.R.drawable.ic_dialog_alert);
				alertboxCmt.setTitle("Warning :");
				alertboxCmt.setMessage("Are You sure want to Delete Comment ?");
				alertboxCmt.setButton("Delete",new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialogInterface,int whichButton) {
			    		 
			    		  // The list is redrawn only if the first response object reports cmtdlt
			    		  // as "true"; otherwise the dialog just closes.
			    		  urldetailallcmt =siteurl+"detailpage.php?dltcmtid="+idcmt;
			    		  rsltdetailallcmt = functions.getconnection(urldetailallcmt);

							try {
								jArray = new JSONArray(rsltdetailallcmt);
								json_obj = jArray.getJSONObject(0);
								if(( json_obj.getString("cmtdlt")).equals("true")){
									getAllComments();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
			    	 alertboxCmt.cancel();
			      }
				});
				alertboxCmt.setButton2("Cancel",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertboxCmt.cancel();
					}
				});
				alertboxCmt.show();
			}
			
			
			if(tg.equals("edit")){
				
				String msgedt ="";
				
				// an empty edit message fetches the current comment text
				urldetailallcmt =siteurl+"detailpage.php?edtcmtid="+idcmt+"&edtcmtmsg=";
				rsltdetailallcmt = functions.getconnection(urldetailallcmt);

					try {
						jArray = new JSONArray(rsltdetailallcmt);
						json_obj = jArray.getJSONObject(0);
						// If fetching or parsing fails, msgedt stays empty and the edit dialog
						// opens blank.
						msgedt = json_obj.getString("cmt");
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				// An empty item id with a nonzero comment id sends postComment down the edit
				// branch.
				postComment(msgedt,"",idcmt);
			}
			
		}
	};
	
	
	
	 /**
	  * postComment opens the comment dialog with cmntmsgget already in the field; the two final
	  * arguments decide whether submit adds or edits.
	  */
	 protected void postComment(String cmntmsgget, final String detailid4cmntget, final int idcmt){
			
			final Dialog dialogCmt = new Dialog(getActivity());
			dialogCmt.setContentView(R.layout.comment);
			dialogCmt.setTitle("Comment Here :");
	
			dialogCmt.setCanceledOnTouchOutside(true);
			dialogCmt.setCancelable(true);
			
			final EditText cmnt = (EditText)dialogCmt.findViewById(R.id.txtMsg);
			cmnt.setText(cmntmsgget);
			
			Button btncmnt = (Button)dialogCmt.findViewById(R.id.btnSubmitDylog);
			btncmnt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String cmntmsg = cmnt.getText().toString();
					// An empty text or one over 200 characters sets an error on the field and
					// leaves the dialog open; only valid text goes on.
					if(cmntmsg.equals("")){
						cmnt.setError("Please Enter Comment.");
					}else{
						if(cmntmsg.length()>200){
							cmnt.setError("Please Enter short Comment.");
						}else{
						
						// The dialog closes before the request is sent.
						dialogCmt.cancel();
						
						try {
							// The text is URL-encoded so spaces and '&' can't break the query
							// string; for example "a b&c" becomes "a+b%26c".
							cmntmsg = URLEncoder.encode(cmntmsg, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						// A new post arrives as (item id "42", 0) and takes this branch; an edit
						// arrives as ("", 17) and builds the edtcmtid URL.
						if(!detailid4cmntget.equals("") || idcmt==0){
						urldetailallcmt =siteurl+"detailpage.php?cmtupid="+detailid4cmntget+"&cmtusr="+usrid_str+"&cmtmsg="+cmntmsg;
						}else{
							urldetailallcmt =siteurl+"detailpage.php?edtcmtid="+idcmt+"&edtcmtmsg="+cmntmsg;
						}
						
						rsltdetailallcmt = functions.getconnection(urldetailallcmt);
						
						try {
							jArray = new JSONArray(rsltdetailallcmt);
							json_obj = jArray.getJSONObject(0);

							// The server replies with "cmt" set to "true" on success; both
							// outcomes redraw the list and differ only in the toast.
							if(( json_obj.getString("cmt")).equals("true")){

								Toast.makeText(getActivity(), "Comment Posted Successfully.",Toast.LENGTH_SHORT).show();
								getAllComments();

							}else{
								Toast.makeText(getActivity(), "Comment Posted fail.",Toast.LENGTH_LONG).show();
								getAllComments();
							}
								
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
					}
				}
			});
			
			Button btncmntcancel = (Button)dialogCmt.findViewById(R.id.btnCancelDylog);
			btncmntcancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogCmt.cancel();
				}
			});
			
			dialogCmt.show();
	    }
}
