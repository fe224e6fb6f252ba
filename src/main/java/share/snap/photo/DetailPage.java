/*
 * Shows one uploaded item, picked by the "detailid" fragment argument, and lets the user rate it,
 * comment on it, download it, share it, set it as wallpaper, zoom it, copy its link or, if they
 * own it, edit or delete it. Each action builds a "detailpage.php?" query on siteurl, passes it to
 * fn.getconnection, and reads the first object of the returned JSON array. onCreateView starts
 * DetailTask: loadDetail fills the string fields in the background, then setAllDetails,
 * get5Comments and a menu rebuild run on the UI thread. The handlers share jArray, json_obj,
 * urldetail and rsltdetail as scratch, so each call overwrites what the last one left. Fields such
 * as typ, fullpath, caption and shorturl stay unset until that first load has finished.
 */
package share.snap.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPage extends Fragment
{
	/**
	 * Base address from fn.getSiteURL. Every request appends "detailpage.php?" and a query to it.
	 */
	String siteurl;
	/**
	 * Static, so every DetailPage instance shares this one list. populateCommentList clears it and
	 * refills it on each call.
	 */
	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	Functions fn = new Functions();
	
	/**
	 * urldetail and rsltdetail are reused by the rate, comment, delete and edit handlers.
	 * rsltdetail1 keeps the detail response so setmyWallpaper can parse it again later.
	 * detailidget is the item id taken from the arguments.
	 */
	String urldetail,rsltdetail,rsltdetail1,rsltdetailcmt,urldetailcmt,detailidget;

	TextView vw,in,by, tm,ttl,pster,vct,albmnem,rateavg,desc,ret;
	ImageView img;
	Button cmnt,rate,dwnlod,share;
	int udid_int,usrid_int;
	Fragment frg;
	/**
	 * Filled by loadDetail from the detail response. ina and AlbumName are assigned only for
	 * posters below the guest threshold, so for guests they keep their previous values, null at
	 * first.
	 */
	String udid_str,caption,description,postedby,AvgRate,AlbumName,datetime
	,fullpath,upTtl,typ,ina,rst,shorturl,sub,msg;
	
	private RatingBar ratingBar;
	/**
	 * Rating as text, for example "3.5". It is reset to "0" after every rating attempt.
	 */
	String rt = "0" ;
	private TextView txtRatingValue;
	private Button btnSubmit;
	
	/**
	 * Shared parse scratch that every JSON-reading method overwrites.
	 */
	JSONArray jArray;
	JSONObject json_obj = null;
	String usrid_str;
	public ProgressDialog pd;
	
	// Comments
	LinearLayout llallcmts;
	String TotalVisits;
	TextView totCmnt;
	/**
	 * Comment total from the last successful count request. It starts at 0, and if a later count
	 * request fails the old value stays and still decides whether the "See All" link appears.
	 */
	int totcmts;

	String tot;
	VideoView vdo;
	/**
	 * Milliseconds DownloadTask sleeps before each of its ten progress steps. setAllDetails sets
	 * 1000 for images and 5000 for videos, so the notification takes about 10 s or 50 s.
	 */
	int downtime =1000;
	
	ImageView edtcmnt,dltcmnt;
	ProgressDialog progressDownload;
	/**
	 * Platform line separator, used to break lines inside dialog messages.
	 */
	String nl = System.getProperty("line.separator");
	
	String current;
	
		
   	/**
   	 * Inflates the layout, reads the user id and the item id, binds the views, starts DetailTask
   	 * and wires the buttons. It returns before the detail data arrive, so a button pressed early
   	 * sees unset detail fields.
   	 */
   	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
   	{
   		super.onCreate(savedInstanceState);
   		// Lets onCreateOptionsMenu run. The menu is built again after loading, once the owner id
   		// is known.
   		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.detail_page, container,false);
		
		
		siteurl = fn.getSiteURL();
		
		// The handlers below treat an empty value here as "not logged in" and show loginAlert
		// instead of doing the action.
		usrid_str = MainTabActivity.getDefaults("user", getActivity().getBaseContext());
		
		// The fragment must be created with an arguments Bundle holding "detailid". getArguments
		// returns null when no arguments were set.
		detailidget = getArguments().getString("detailid");
		
		/****************** SET VALUE */
		by = (TextView) view.findViewById(R.id.txtby);
		ret = (TextView) view.findViewById(R.id.txtret);
		vw = (TextView) view.findViewById(R.id.txtvw);
		img = (ImageView) view.findViewById(R.id.imageViewDetail);
		vdo = (VideoView) view.findViewById(R.id.videoViewDetail);
		// Hidden until setAllDetails knows whether the item is a video.
		vdo.setVisibility(View.GONE);
		ttl = (TextView) view.findViewById(R.id.Txt_Imgtitle);
		tm = (TextView) view.findViewById(R.id.txt_Time);
		tm.setTypeface(null,Typeface.ITALIC);
		pster = (TextView) view.findViewById(R.id.Txt_Postedby);
		in = (TextView) view.findViewById(R.id.textViewIn);
		albmnem = (TextView) view.findViewById(R.id.Txt_Albumname);
		desc = (TextView) view.findViewById(R.id.Txt_Imgdescription);
		rateavg = (TextView) view.findViewById(R.id.txt_Rate);
		vct = (TextView) view.findViewById(R.id.Txt_Visits);
		totCmnt = (TextView) view.findViewById(R.id.Txt_Comment);
		llallcmts = (LinearLayout) view.findViewById(R.id.CommentLinearLayout);
		
		rate = (Button) view.findViewById(R.id.btnRate);
		cmnt = (Button) view.findViewById(R.id.btnComment);
		dwnlod = (Button) view.findViewById(R.id.btnDownload);
		share = (Button) view.findViewById(R.id.btnShare);
		
		
		/***************************** SET VIEW */
		urldetail = siteurl+"detailpage.php?id="+detailidget;
		
		// The request runs in doInBackground and the views are filled in onPostExecute, so view
		// updates stay on the UI thread.
		DetailTask dt = new DetailTask();
		dt.execute(urldetail);
		
		
		/*******************************************RATE BUTTON CLICK	*/
		rate.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// A user who is not logged in gets the login prompt with action "Rate" instead of
				// the rating dialog.
				if(usrid_str.equals(""))
				{
					loginAlert("Rate");
				}
				else
				{
				
					//Read User Id from Defaults set by login.
					//Check whether user has already rated this post.
					//get data from server
					urldetail = siteurl+"detailpage.php?upid="+detailidget+"&uid="+usrid_str;
					// Asks whether this user has already rated the item, for example
					// "detailpage.php?upid=42&uid=7". The first object's "Rate" field is read
					// below.
					rsltdetail=fn.getconnection(urldetail);
					
					//parse JSON data
					try
					{
						jArray = new JSONArray(rsltdetail);
						
						json_obj = jArray.getJSONObject(0);
						rst = json_obj.getString("Rate");
						
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
						// If the response cannot be parsed, the click ends quietly without any
						// dialog.
						return;
					}
					// Only the exact value "yes" blocks a rating. Any other value opens the rating
					// dialog.
					if(rst.equals("yes"))
					{
						Toast.makeText(getActivity(), "You have already rated this content.", Toast.LENGTH_SHORT).show();
						
						rt="0";
					}
					else
					{
						
						// A fresh dialog is built on every click. The ratingBar, txtRatingValue
						// and btnSubmit fields then point at the views of the newest dialog.
						final Dialog dialogRate = new Dialog(getActivity());
						dialogRate.setContentView(R.layout.rate);
						dialogRate.setTitle("Rate Me :");
						dialogRate.setCanceledOnTouchOutside(true);
						dialogRate.setCancelable(true);
							
						ratingBar = (RatingBar) dialogRate.findViewById(R.id.ratingBar);
						txtRatingValue = (TextView) dialogRate.findViewById(R.id.txtRatingValue);
						btnSubmit = (Button) dialogRate.findViewById(R.id.btnSubmit);
					 
						//if rating value is changed,
						//display the current rating value in the result (textview) automatically
						ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
						  public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {
							// Mirrors the current star value into the label, for example 4.0.
							txtRatingValue.setText(String.valueOf(rating));
						  }
						});
					 
						// submit the chosen rating and show the new average
						btnSubmit.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// getRating returns a float, so four stars become "4.0" and half
								// steps give values such as "3.5". This string goes into the rate=
								// parameter.
								rt=String.valueOf(ratingBar.getRating());
								dialogRate.cancel();
								//get data from server
								urldetail = siteurl+"detailpage.php?rupid="+detailidget+"&ruid="+usrid_str+"&rate="+rt;
								// Sends rupid, ruid and rate. The "AvgRate" of the first response
								// object replaces the displayed average, with a leading space to
								// match loadDetail's format.
								rsltdetail=fn.getconnection(urldetail);
								
								//parse JSON data
								try
								{
									jArray = new JSONArray(rsltdetail);
									
									json_obj = jArray.getJSONObject(0);
									rateavg.setText(" "+json_obj.getString("AvgRate"));
									Toast.makeText(getActivity(),"Thanks for ratting '"+rt+ "' this content.", Toast.LENGTH_SHORT).show();
									
								}
								catch (Exception e1)
								{
									e1.printStackTrace();
								}
								
								// rt is reset whether or not posting and parsing succeeded.
								rt="0";
							}
						});
						dialogRate.show();
					}
				}	
			}
		});
		
		/*******************************************Comment BUTTON CLICK	*/
		cmnt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty message with comment id 0 makes postComment post a new comment on this
				// item instead of editing one.
				String cmntmsg = "";
				if(usrid_str.equals(""))
					
				{
					loginAlert("Comment");
					
				}
				else
				{
				postComment(cmntmsg,detailidget,0);
				}
			}
		});
		
		dwnlod.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(usrid_str.equals(""))
				{
					loginAlert("Download");
				}
				else
				{
				//notification
				new DownloadTask(getActivity()).execute(0);
				
				// downloadnow saves the file on the click thread. The wallpaper offer is shown
				// only for images whose drawable was loaded.
				downloadnow();
				// The constant comes first so a typ that is still null gives false instead of
				// throwing.
				if("Image".equals(typ) && img.getDrawable() != null)
					{
					final AlertDialog alertboxDwn = new AlertDialog.Builder(getActivity()).create();
					alertboxDwn.setIcon(android.R.drawable.ic_dialog_info);
					alertboxDwn.setTitle("Do you like to set this image as Wallpaper ?");
					alertboxDwn.setMessage("Image downloaded Successfully.");
					alertboxDwn.setButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// setmyWallpaper reads back the file that downloadnow just saved under
							// caption.
							setmyWallpaper();
							
							alertboxDwn.cancel();
						}
					});
					alertboxDwn.setButton2("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							alertboxDwn.cancel();
						}
					});
					alertboxDwn.show();
				}
				}
			}
		});
		
		/******************************************** SHARE BUTTON CLICK*/
		share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				sub = "Short link of '"+upTtl+"' from Share MySnap";
				msg = shorturl;
				
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				// An empty recipient list lets mail apps open with no address filled in.
				String[] recipients = new String[0];
				shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
				shareIntent.setType("text/plain");
				// The chooser lets the user pick the app that sends the subject and short link.
				startActivity(Intent.createChooser(shareIntent, "Share Content :"));
				
				// Reports the share once the chooser has been started. The response is not read.
				String adsperu = siteurl+"detailpage.php?adshr="+detailidget;
				
				fn.getconnection(adsperu);
				
			}
		});
		
		return view;
		
	}	
	/******************************************************************/

	protected void loginAlert(String alrt)
	{
		final AlertDialog altdetail = new AlertDialog.Builder(getActivity()).create();
		altdetail.setIcon(android.R.drawable.ic_dialog_info);
		altdetail.setTitle("Would you like to Login ?");
		altdetail.setMessage("To '"+alrt+"' this content,"+nl+"you have to login...");
		altdetail.setButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				MainTabActivity.mTabHost.setCurrentTab(3);
			}
		});
		altdetail.setButton2("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				altdetail.cancel();
			}
		});
		altdetail.show();
	}
	
	/**
	 * Parses rsltdetail1 into the detail fields. It runs inside doInBackground, so it only sets
	 * strings and touches no views. Assignments happen in order, so a missing key or a failed
	 * parse leaves every later field unset, and the error is only printed.
	 */
	private void loadDetail()
	{
		try
		{
			jArray = new JSONArray(rsltdetail1);
			
			json_obj = jArray.getJSONObject(0);
			udid_str = json_obj.getString("UserId");
			upTtl = json_obj.getString("UploadTitle");
			datetime = json_obj.getString("UploadDateTime");
			description = json_obj.getString("UploadDes");
			caption = json_obj.getString("UploadCaption");
			AvgRate = " "+json_obj.getString("AvgRate");
			TotalVisits = " "+json_obj.getString("TotalVisits");
			fullpath = json_obj.getString("FullPath");
			typ = json_obj.getString("UploadType");
			shorturl = json_obj.getString("shr");
			// A non-numeric UserId throws here. The general catch prints it, and postedby, ina and
			// AlbumName are then not assigned.
			udid_int = Integer.parseInt(udid_str);
			
			// Ids of 100000 and above count as guest posts. For example, 100123 gives " Guest"
			// with no album line, while 57 gives a space followed by the poster's Name and the
			// album name.
			if(udid_int>=100000)
			{
			
			postedby = " Guest";
			
			}
			else
			{
			postedby = " "+json_obj.getString("Name");
			ina = "in Album ";
			AlbumName = json_obj.getString("AlbumName");
			
			}
			// An empty description is shown as a placeholder text instead.
			if(description.equals(""))
			{
				description = "No Description...";
			}
			
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Runs on the UI thread from onPostExecute and copies the loaded fields into the views. typ
	 * decides which media view is shown. For any value other than "Image" or "Video", the video
	 * view stays hidden and the image view keeps its layout settings.
	 */
	public void setAllDetails()
	{
		by.setText("By");
		ret.setText("Rate :");
		vw.setText("Views :");
		
		ttl.setText(upTtl);
		tm.setText("At "+datetime);
		desc.setText(description);
		rateavg.setText(AvgRate);
		vct.setText(TotalVisits);
		pster.setText(postedby);
		in.setText(ina);
		albmnem.setText(AlbumName);
		if("Image".equals(typ))
		{
			downtime=1000;
			vdo.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.border);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
			     // If loading fails, the error is printed and the image view has no drawable.
			     // Later downloadnow reports failure for this image and no wallpaper offer
			     // appears.
			     img.setImageDrawable(grabImageFromUrl(fullpath));
			} catch (Exception e) {
			     e.printStackTrace();
			}
			
			// Tapping the picture opens ZoomImage with the same "contentUrl" bundle that zoom()
			// builds.
			img.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Bundle bn1 = new Bundle();
					bn1.putString("contentUrl", fullpath);	
					frg = new ZoomImage();
					frg.setArguments(bn1);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					fn.setMyPage(frg , ft);
				}
			});
		}
		if("Video".equals(typ))
		{
			// Videos get a five-times-longer notification step, about 50 s over the ten steps.
			downtime=5000;
			img.setVisibility(View.GONE);
			vdo.setVisibility(View.VISIBLE);
			vdo.setPadding(2, 2, 2, 2);
			vdo.setBackgroundResource(R.drawable.bgbtn);
			// The video streams straight from fullpath with playback controls and starts playing
			// at once.
			Uri videoUri = Uri.parse(fullpath);
			vdo.setMediaController(new MediaController(getActivity()));
			vdo.setVideoURI(videoUri);
			vdo.start();
		}	
	}
	/******************************************** Get five comments ******************************************/
	private void get5Comments()
	{
		// Clearing first means that calling it again replaces the rows instead of adding to them.
		llallcmts.removeAllViews();
		
		String rsltotcmt=fn.getconnection(siteurl+"detailpage.php?totcmt="+detailidget);
		
		try
		{
			jArray = new JSONArray(rsltotcmt);
			json_obj=null;
			//read JSON data 
			json_obj = jArray.getJSONObject(0);
			totcmts = json_obj.getInt("TotCmt");
			// For example, TotCmt 12 shows "12 Comments".
			totCmnt.setText(new StringBuilder().append(totcmts).append(" ").append("Comments").toString());
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		urldetailcmt = siteurl+"detailpage.php?id4cmt="+detailidget+"&get="+0;
		// The number of rows drawn equals the length of the array the server returns for get=0.
		rsltdetailcmt=fn.getconnection(urldetailcmt);
		try
		{
			jArray = new JSONArray(rsltdetailcmt);
			json_obj = null;
			
			for (int i = 0; i < jArray.length(); i++)
			{
				json_obj = jArray.getJSONObject (i);
				// The comment id must be numeric. It becomes the view id of the edit and delete
				// icons, which is how commentListener finds the comment again. A non-numeric id
				// stops the loop at that row, and the rows already added stay.
				int cmtid = Integer.parseInt(json_obj.getString("CmntId"));
				
				RelativeLayout rl = new RelativeLayout(getActivity());
				rl.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				rl.setPadding(0, 2, 0, 10);
				rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgtranse));
				
				/************* User Name *****************/
				LayoutParams usrprm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				usrprm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				usrprm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				TextView usr = new TextView(getActivity());
				// A fixed id lets the time and message views be placed relative to the name.
				// RelativeLayout resolves these rules only among its own children, so every row
				// can reuse the same id.
				usr.setId(R.id.CommentUser);
				usr.setPadding(4, 0, 5, 0);
				usr.setGravity(Gravity.LEFT);
				usr.setTypeface(null, Typeface.BOLD);
				usr.setText(json_obj.getString("Name"));
				rl.addView(usr,usrprm);
				
				/*************** Time of Comment ***********************/
				LayoutParams tmprm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				tmprm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				tmprm.addRule(RelativeLayout.RIGHT_OF,usr.getId());

				TextView time = new TextView(getActivity());
				time.setTypeface(null, Typeface.ITALIC);
				time.setPadding(2, 0, 0, 0);
				time.setText(json_obj.getString("CmntDateTime"));
				rl.addView(time,tmprm);
				
				/********************** Comment Msg ********************/
				LayoutParams msgprm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				msgprm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				msgprm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				msgprm.addRule(RelativeLayout.BELOW,usr.getId());
				
				TextView msg = new TextView(getActivity());
				msg.setGravity(Gravity.LEFT);
				msg.setPadding(7, 0, 1, 5);
				msg.setText(json_obj.getString("CmntDesc"));
				rl.addView(msg,msgprm);
				
				// Edit and delete icons appear only when the comment's UserId string equals the
				// logged-in user id.
				if((json_obj.getString("UserId")).equals(usrid_str))
				{
					/********************** edit button *************************/
					LayoutParams edtprm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					edtprm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					edtprm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					
					ImageView edt = new ImageView(getActivity());
					edt.setClickable(true);
					edt.setImageResource(R.drawable.edit_cmnt);
					// Both icons are aligned top-right. The larger right padding here (55) than on
					// the delete icon (10) places edit to the left of delete.
					edt.setPadding(0, 1, 55, 0);
					edt.setId(cmtid);
					// The tag tells the shared listener which action was tapped, and the id set
					// above says which comment.
					edt.setTag("edit");
					edt.setOnClickListener(commentListener);
					rl.addView(edt,edtprm);
					/************** Delete comment button ******************************/
					LayoutParams dltprm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					dltprm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					dltprm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					
					ImageView dlt = new ImageView(getActivity());
					dlt.setClickable(true);		
					dlt.setImageResource(R.drawable.dlt_cmnt);
					dlt.setPadding(0, 1, 10, 0);
					dlt.setId(cmtid);
					dlt.setTag("delete");
					dlt.setOnClickListener(commentListener);
					
					rl.addView(dlt,dltprm);
				}
				llallcmts.addView(rl);
			}
		
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		// For example, a total of 6 adds "See All Comments..." and makes the total label open
		// DetailComments too, while 5 adds neither.
		if(totcmts >5)
		{
			TextView more = new TextView(getActivity());
			more.setText("See All Comments...");
			more.setGravity(Gravity.LEFT);
			more.setPadding(5, 1, 0, 1);
			more.setTypeface(null,Typeface.BOLD);
			
			more.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) {
					Bundle bn1 = new Bundle();
					bn1.putString("detailid4cmnt", detailidget);	
					frg = new DetailComments();
					frg.setArguments(bn1);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					fn.setMyPage(frg , ft);
				}
				
			});
			llallcmts.addView(more);
			
			
			totCmnt.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) {
					Bundle bn1 = new Bundle();
					bn1.putString("detailid4cmnt", detailidget);	
					frg = new DetailComments();
					frg.setArguments(bn1);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					fn.setMyPage(frg , ft);
					
				}
			});
			
		}
	}
	
	/*************************************** Set Edit and Delete button click ********************************************/
	
	
	private OnClickListener commentListener = new OnClickListener()
	{
	 public void onClick(View v)
	 {
		 ImageView cmt = (ImageView) v;
		// Final so the confirmation dialog's inner listener can use it.
		final int idcmt = cmt.getId();
		String tg = String.valueOf(cmt.getTag());
		
		if(tg.equals("delete"))
		{
			
			final AlertDialog alertboxCmt = new AlertDialog.Builder(getActivity()).create();
			alertboxCmt.setIcon(android.R.drawable.ic_dialog_alert);
			alertboxCmt.setTitle("Warning :");
			alertboxCmt.setMessage("Are You sure want to Delete Comment ?");
			alertboxCmt.setButton("Delete", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					String rsltdlt;
					//delete comment.
					urldetail = siteurl+"detailpage.php?dltcmtid="+idcmt;
					// Sends dltcmtid. Only "cmtdlt" equal to "true" refreshes the list. Any other
					// result, or a parse failure, just closes the dialog without a message.
					rsltdetail=fn.getconnection(urldetail);
					
					try
					{
						jArray = new JSONArray(rsltdetail);
						
						json_obj = jArray.getJSONObject(0);
						rsltdlt = json_obj.getString("cmtdlt");
						
						if(rsltdlt.equals("true"))
						{
							get5Comments();
						}
						
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
					alertboxCmt.cancel();
				}
			});
			alertboxCmt.setButton2("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					alertboxCmt.cancel();
				}
			});
			alertboxCmt.show();
		}
		
		/***********  edit comments ********************************/
		if(tg.equals("edit"))
		{
			String msgedt = "";
			
			//get old comment from database for edit
			urldetail = siteurl+"detailpage.php?edtcmtid="+idcmt+"&edtcmtmsg=";
			// Fetches the current comment text by sending edtcmtid with an empty edtcmtmsg. If
			// this fails, msgedt stays "" and the edit dialog opens empty.
			rsltdetail=fn.getconnection(urldetail);
			
			try
			{
				jArray = new JSONArray(rsltdetail);
				
				json_obj = jArray.getJSONObject(0);
				msgedt = json_obj.getString("cmt");
				
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			
			//pass msgedt to comment dialog box and update comment.
			postComment(msgedt,"",idcmt);
		}
	 }
	};

	/*********************************************** Downloading *****************************************************/
	protected void downloadnow()
	{
		progressDownload = ProgressDialog.show(getActivity(), "Downloading...",
				"Downloading image in your SD Card.");
		// This thread sleeps 10 * 1000 = 10000 ms and then dismisses the dialog. That timing has
		// nothing to do with how long the save below takes.
		new Thread()
         {
        
             public void run()
             {
                 try
                 {
                
                     sleep(10*1000);
                 }
                 catch (Exception e)
                 {
                     Log.e("tag", e.getMessage());
                 }
                 // dismiss the progress dialog
                 progressDownload.dismiss();
             }
         }.start();
		//create a folder called "Snap Share"
		 String path = Environment.getExternalStorageDirectory().toString();
	        OutputStream fOut = null;
	        File folder = new File(path+"/Snap Share"); 
	        // Creates the folder and any missing parents. If the folder already exists, nothing
	        // changes.
	        folder.mkdirs();
	    
	        //something like /sdcard/myFolder/image1dsf334.jpg
	        File file = fileInFolder(folder, caption);
	        if(file == null || (typ.equals("Image") && img.getDrawable() == null))
	        {
	        	Toast.makeText(getActivity(), "downloading fail.", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        
	        // if the content is an image..
	        if(typ.equals("Image"))
	        	{
	        // The saved image is the displayed bitmap, encoded again as JPEG at quality 90, not
	        // the bytes the server sent.
	        BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
	        Bitmap bitmap = drawable.getBitmap();
	        try {
				fOut = new FileOutputStream(file);
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
		        try {
					fOut.flush();
					fOut.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
	        // Registers the new file with the media scanner so gallery apps can list it.
	        MediaScannerConnection.scanFile(getActivity(), new String[] { file.getPath() }, null, null);
	        
	        	}
	        
	// if the content is a video
	    if(typ.equals("Video"))
	    {
	    	
	    	Toast.makeText(getActivity(), "Video",Toast.LENGTH_SHORT).show();
	    	
	    	long startTime = 0;
            try {
                    URL url = new URL(fullpath);                   

                    startTime = System.currentTimeMillis();
                    URLConnection ucon = url.openConnection();
                      // Each read may wait 5000 ms, and opening the connection may wait 30000 ms.
                      ucon.setReadTimeout(5000);
                   ucon.setConnectTimeout(30000);

                   // try-with-resources closes all three streams even when reading fails. Both the
                   // buffer and the BufferedInputStream use 5 KB.
                   try (InputStream is  = ucon.getInputStream();
                   BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
                  

                   FileOutputStream outStream = new FileOutputStream(file))
                   {
                   byte[] buff = new byte[5 * 1024];

                   //Read bytes (and store them) until there is nothing more to read(-1)
                   int len;
                   // read returns -1 at the end of the stream, and only len bytes are written
                   // because the last read can fill the buffer only partly. For example, a 12 KB
                   // video is read as 5120, 5120 and 2048 bytes.
                   while ((len = inStream.read(buff)) != -1) 
                   {
                        outStream.write(buff,0,len);
                   }

                   //clean up
                   outStream.flush();
                   outStream.close();
                   inStream.close();
                   }
                   
                   // Integer division rounds the elapsed time down, so 2500 ms shows as "2 sec".
                   Toast.makeText(getActivity(), "download completed in "
                           + ((System.currentTimeMillis() - startTime) / 1000)
                           + " sec",  Toast.LENGTH_LONG).show();
                   
                   Log.i("download completed in "
                           , ((System.currentTimeMillis() - startTime) / 1000)+" sec");
                      
           } catch (MalformedURLException e) 
           {
               e.printStackTrace();
           } 
           catch (IOException e) 
           {
               e.printStackTrace();
           }
           
           MediaScannerConnection.scanFile(getActivity(), new String[] { file.getPath() }, null, null);
	    }
	    	
	    // Reports the download with dwnupid and dwnusr. The toast that follows depends on the
	    // server's "dwn" field, not on whether the local save worked.
	    String rsltdwn=fn.getconnection(siteurl+"detailpage.php?dwnupid="+detailidget+"&dwnusr="+usrid_str);
		
		try
		{
			jArray = new JSONArray(rsltdwn);
			
			json_obj = jArray.getJSONObject(0);
			String r = json_obj.getString("dwn");
			if(r.equals("true"))
			Toast.makeText(getActivity(), "Content downloaded in your SD Card.", Toast.LENGTH_SHORT).show();
			else
			Toast.makeText(getActivity(), "downloading fail.", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	    
	}

	/*********************************************Set Wallpaper Layout*****************************/
	                    public void setmyWallpaper()
	                    {
	                    //read caption from uploads for wallpaper image
	            		try
	            		{
	            			jArray = new JSONArray(rsltdetail1);
	            					json_obj = jArray.getJSONObject(0);
	            					caption = json_obj.getString("UploadCaption");
	            					json_obj.getString("FullPath");
	            					
	            		}
	            			catch (JSONException e1)
	            			{
	            				e1.printStackTrace();
	            			}
	            			catch (Exception e) {
	            				e.printStackTrace();
	            			}
	            		String fpath = Environment.getExternalStorageDirectory().toString();
	            		// Uses the same containment check as downloadnow. A caption that resolves
	            		// outside the folder returns without changing anything.
	            		if(fileInFolder(new File(fpath+"/Snap Share"), caption) == null)
	            		{
	            			return;
	            		}
	                    fpath = "file://"+fpath +"/Snap Share/"+caption;
	            	        WallpaperManager wm = WallpaperManager.getInstance(getActivity());
	            	        
	                        // try-with-resources closes the file stream after the wallpaper is set
	                        // or when it fails.
	                        try (InputStream ips = new URL(fpath).openStream())
	                        {
	                             wm.setStream(ips);
	                             Toast.makeText(getActivity(), "Image is Set as wallpaper.", Toast.LENGTH_SHORT).show();
	                        } 
	                        catch (MalformedURLException e) {
	                             e.printStackTrace();
	                        } 
	                        catch (IOException e) {
	                             e.printStackTrace();
	                        }
	            	        
	                    }
	/********************************************END SET WALL PAPER ****************************************/
	private File fileInFolder(File folder, String name)
	{
		try
		{
			File f = new File(folder, name);
			// The trailing separator stops sibling folders from matching by prefix. "/sdcard/Snap
			// Share2/x" does not start with "/sdcard/Snap Share/". A name of "." resolves to the
			// folder itself, which lacks that separator and is rejected.
			String base = folder.getCanonicalPath() + File.separator;
			if(f.getCanonicalPath().startsWith(base))
			{
				return f;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	private Drawable grabImageFromUrl(String url) throws Exception 
	{
	       
			// getContent's result is cast to InputStream and decoded into a Drawable, with "src"
			// as the source name. Any exception goes back to the caller.
			return Drawable.createFromStream((InputStream)new URL(url).getContent(), "src");
	        
	}
	
	/**
	 * Opens the comment dialog for a new comment, or for editing when detailidget is "" and idcmt
	 * is not 0. Valid text is URL-encoded and sent, and the comment list reloads whatever the
	 * server answers. The detailidget parameter hides the field of the same name inside this
	 * method.
	 */
	protected void postComment(final String cmntmsgget, final String detailidget, final int idcmt)
	{
		final Dialog dialogCmt = new Dialog(getActivity());
		dialogCmt.setContentView(R.layout.comment);
		dialogCmt.setTitle("Comment Here :");
		dialogCmt.setCanceledOnTouchOutside(true);
		dialogCmt.setCancelable(true);
		final EditText cmnt = (EditText) dialogCmt.findViewById(R.id.txtMsg);
		cmnt.setText(cmntmsgget);
		Button btncmnt = (Button) dialogCmt.findViewById(R.id.btnSubmitDylog);
		btncmnt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String cmntmsg = cmnt.getText().toString();
				// Empty text or more than 200 characters sets an error and leaves the dialog open.
				// For example, 201 characters is rejected and 200 is accepted.
				if(cmntmsg.equals(""))
				{
					cmnt.setError("Please Enter Comment.");
				}
				else if(cmntmsg.length()>200)
				{
					cmnt.setError("Please Enter short Comment.");
				}
				else
				{
					dialogCmt.cancel();
					try
					{
						// Encoding keeps spaces and '&' from breaking the query. For example,
						// "nice & cool" becomes "nice+%26+cool".
						cmntmsg = URLEncoder.encode(cmntmsg, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					
					// The comment button passes the real item id with 0, so it posts a new
					// comment. The edit icon passes "" with the comment id, so it updates that
					// comment.
					if(detailidget.equals("") && idcmt!=0)
					{
				 		urldetail = siteurl+"detailpage.php?edtcmtid="+idcmt+"&edtcmtmsg="+cmntmsg;
					}
					else
					{
					//get data from server
					urldetail = siteurl+"detailpage.php?cmtupid="+detailidget+"&cmtusr="+usrid_str+"&cmtmsg="+cmntmsg;
					}
					rsltdetail=fn.getconnection(urldetail);
					try
					{
						jArray = new JSONArray(rsltdetail);
						
						json_obj = jArray.getJSONObject(0);
						
						
						String rsltcmt = json_obj.getString("cmt");			
						
						 // A "true" result and any other value both reload the comments. Only the
						 // toast differs.
						 if(rsltcmt.equals("true")) 
						 { 
							 Toast.makeText(getActivity(), "Comment Posted Successfully.", Toast.LENGTH_SHORT).show();
						 
								get5Comments();
						 } 
						 else 
						 {
						
							 Toast.makeText(getActivity(), "Comment Posted fail.", Toast.LENGTH_SHORT).show();
							 get5Comments();
						
						 }
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
				
			}
		});
		
		Button btncmntcancel = (Button) dialogCmt.findViewById(R.id.btnCancelDylog);
		btncmntcancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogCmt.cancel();
			}
		});
		
		dialogCmt.show();
	
	}

	/************ Populate list of comments *************************/
	
	public ArrayAdapter<String> populateCommentList(String rslt) {
		List<String> r = new ArrayList<String>();
		ArrayAdapter<String> aryadptrdata = null;
		try {
			jArray = new JSONArray(rslt);
			json_obj=null;
			// Clearing before the loop makes each call replace the earlier results.
			list.clear();
			//read JSON data 
			for (int i = 0; i < jArray.length(); i++) {
				json_obj = jArray.getJSONObject(i);
				HashMap<String, String> temp = new HashMap<String, String>();
			
				temp.put("id", json_obj.getString("CmntId"));
				temp.put("cmtusr", json_obj.getString("Name"));
				temp.put("cmtmsg", json_obj.getString("CmntDes"));
				temp.put("cmtime",json_obj.getString("CmntDateTime"));
			
				list.add(temp);
				
			}
			aryadptrdata = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1,r);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return aryadptrdata;
		} 
	
	/**
	 * Loads the item in the background. onPreExecute and onPostExecute run on the UI thread around
	 * it. The String result is always null and is not used.
	 */
	class DetailTask extends AsyncTask<String, String, String> 
	{
	  @Override
	  protected void onPreExecute() 
	  {
		  pd = ProgressDialog.show(getActivity(), "Please Wait :", "Loading Selected Content...");
		  // Cancelling only closes the dialog. The task keeps running and onPostExecute still
		  // fills the page.
		  pd.setCancelable(true);
		  super.onPreExecute();
	  }
	  @Override
	  protected String doInBackground(String... params) 
	  {
		  // long running operations
		      	rsltdetail1=fn.getconnection(params[0]);
		      	loadDetail();
		 return null;
	  }
	  @Override
	  protected void onPostExecute(String result)
	  {
	  // this is executed on UI thread. It is executed once background
	  // processing is done.
		  setAllDetails();
		  get5Comments();
		  // The options menu is built again now that udid_str is set, so CreateMenu can add Edit
		  // and Delete for the owner.
		  getActivity().supportInvalidateOptionsMenu();
		  pd.dismiss();
	  super.onPostExecute(result);
	  }
	}

	/**
	 * Inflates the menu resource, then CreateMenu adds items in code.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detail_page, menu); 
		CreateMenu(menu);
	}
	
	private void CreateMenu(Menu menu)
	{
		
		// Owner-only items. Before loading, udid_str is null and equals returns false, so only
		// Zoom and Copy Link appear.
		if(usrid_str.equals(udid_str))
		{
			/*****************EDIT***********************/
			MenuItem medt = menu.add(1, 1, 1, "Edit");
	  		{
	  			medt.setAlphabeticShortcut('e');
		  		medt.setIcon(android.R.drawable.ic_menu_edit);
		  		medt.setTitle("Edit");
	  			medt.setOnMenuItemClickListener(new OnMenuItemClickListener() 
	  			{
	  				@Override
	  				public boolean onMenuItemClick(MenuItem item)
	  				{
	  					Bundle bn1 = new Bundle();
	  					bn1.putString("EdtUpId", detailidget);	
	  					frg = new UploadEditDetail();
	  					frg.setArguments(bn1);
	  					FragmentTransaction ft = getFragmentManager().beginTransaction();
	  					fn.setMyPage(frg , ft);
	  					
	  					// Returning false does not consume the click, so normal menu dispatch
	  					// continues.
	  					return false;
	  				}
	  			});
	  		}
	  		
			/*****************DELETE ********************/
	  		MenuItem mdlt = menu.add(1, 1, 1, "Delete");
	  		{
	  			mdlt.setAlphabeticShortcut('d');
		  		mdlt.setIcon(android.R.drawable.ic_menu_delete);
		  		mdlt.setTitle("Delete");
	  			mdlt.setOnMenuItemClickListener(new OnMenuItemClickListener() 
	  			{
	  				@Override
	  				public boolean onMenuItemClick(MenuItem item)
	  				{
	  					final AlertDialog alertboxUp = new AlertDialog.Builder(getActivity()).create();
	  					alertboxUp.setIcon(android.R.drawable.ic_dialog_alert);
	  					alertboxUp.setTitle("Worning :");
	  					alertboxUp.setMessage("Are You sure want to Delete '"+upTtl+"' ?");
	  					alertboxUp.setButton("Delete", new DialogInterface.OnClickListener()
	  					{
	  						public void onClick(DialogInterface dialog, int which)
	  						{
	  							String rsltdlt;
	  							//delete post details.
	  							urldetail = siteurl+"detailpage.php?dltupid="+detailidget;
	  							// Sends dltupid. A "rsltdlt" of "true" pops the back stack to
	  							// leave the page of the deleted item.
	  							rsltdetail=fn.getconnection(urldetail);
	  							
	  							try
	  							{
	  								jArray = new JSONArray(rsltdetail);
	  								
	  								json_obj = jArray.getJSONObject(0);
	  								rsltdlt = json_obj.getString("rsltdlt");
	  								
	  								if(rsltdlt.equals("true"))
	  								{
	  									Toast.makeText(getActivity(), "'"+upTtl+"' Deleted Successfully", Toast.LENGTH_SHORT).show();
	  									FragmentManager fg = getActivity().getSupportFragmentManager();
	  									fg.popBackStack();
	  								}
	  								else
	  								{
	  									Toast.makeText(getActivity(), "Fail to Delete '"+upTtl+"'", Toast.LENGTH_SHORT).show();
	  								}
	  							}
	  							catch (Exception e1)
	  							{
	  								e1.printStackTrace();
	  							}
	  							alertboxUp.cancel();
	  						}
	  					});
	  					alertboxUp.setButton2("Cancel", new DialogInterface.OnClickListener()
	  					{
	  						public void onClick(DialogInterface dialog, int which)
	  						{
	  							alertboxUp.cancel();
	  						}
	  					});
	  					alertboxUp.show();
	  					return false;
	  				}
	  			});
	  		}
		}
  		
  		/******************* Zoom Image ***************************/
  		MenuItem mzoom = menu.add(0, 1, 1, "Zoom");
  		{
  			mzoom.setAlphabeticShortcut('z');
	  		mzoom.setIcon(android.R.drawable.ic_menu_zoom);
	  		mzoom.setTitle("Zoom");
  			mzoom.setOnMenuItemClickListener(new OnMenuItemClickListener() 
  			{
  				@Override
  				public boolean onMenuItemClick(MenuItem item)
  				{
  					zoom();
  					return false;
  				}
  			});
  		}
		
  		MenuItem mcopy = menu.add(0, 1, 2, "Copy Link");
  		{
  			mcopy.setAlphabeticShortcut('c');
	  		mcopy.setIcon(R.drawable.copylink);
	  		mcopy.setTitle("Copy Link");
  			mcopy.setOnMenuItemClickListener(new OnMenuItemClickListener() 
  			{
  				@Override
  				public boolean onMenuItemClick(MenuItem item)
  				{
  					Intent i = new Intent();
  					i.putExtra("Clipboard", shorturl);
  					// Clipbord receives the short link under the extra "Clipboard". The note
  					// dialog below appears right after the start, without waiting for a result.
  					i.setClass(getActivity(), Clipbord.class);
  					startActivity(i);
  					
  					final AlertDialog alertboxCopy = new AlertDialog.Builder(getActivity()).create();
  					alertboxCopy.setIcon(android.R.drawable.ic_dialog_info);
  					alertboxCopy.setTitle("Note :");
  					alertboxCopy.setMessage("Short link copied in your clipboard,"+nl+"You can paste it any where.");
  					alertboxCopy.setButton("Ok", new DialogInterface.OnClickListener()
  					{
  						public void onClick(DialogInterface dialog, int which)
  						{
  							alertboxCopy.cancel();
  						}
  					});
  					alertboxCopy.show();
  					return false;
  				}
  			});
  		}
	}
	
	/******************* Zoom Function *****************************/
	
	protected void zoom() {
		Bundle bn1 = new Bundle();
		bn1.putString("contentUrl", fullpath);	
		frg = new ZoomImage();
		frg.setArguments(bn1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		fn.setMyPage(frg , ft);
		
	}
	
	/**
	 * Drives a progress notification through the NotificationHelper built here, from creation to
	 * completion. It moves through ten steps, 10, 20 up to 100, each after sleeping downtime
	 * milliseconds.
	 */
	public class DownloadTask extends AsyncTask<Integer, Integer, Void> 
	{
		private NotificationHelper mNotificationHelper;
		public DownloadTask(Context context)
		{
			mNotificationHelper = new NotificationHelper(context);
		}
		@Override
		protected void onPreExecute() 
		{
			mNotificationHelper.createNotification();
		}
		@Override
		protected Void doInBackground(Integer... integers) 
		{
			for (int i = 10; i <= 100; i += 10) 
			{
				try 
				{
					// downtime is read on each step, so it uses whatever value setAllDetails last
					// set.
					Thread.sleep(downtime);
					// publishProgress hands the step to onProgressUpdate on the UI thread. An
					// interrupted sleep skips the update for that step only.
					publishProgress(i);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
			mNotificationHelper.progressUpdate(progress[0]);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mNotificationHelper.completed();
		}
	
	}
}
