/*
 * Hosts the app's four tabs and keeps the login state that the other pages read and write. That
 * state lives in three places, kept in step by hand: static fields such as lgflag, the user and
 * username preferences, and a private file named login holding the display name. onCreate restores
 * the state from the file, creates every page fragment once and installs a tab listener that swaps
 * pages in the tabcontent area. initializeTab then wires logout and adds the Home, Upload, Search
 * and Stuff tabs in that order, which fixes their indices from 0 to 3.
 */
package share.snap.photo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainTabActivity extends FragmentActivity implements TabHost.OnTabChangeListener{
	
	/**
	 * These fields are static so the login fragments can switch tabs and change the header text
	 * directly; they point to views of the instance whose onCreate ran last.
	 */
	static TabHost mTabHost;
	static TextView txtuname,txtLogout;
	static String loginid_str="";
	static String uname="";
	/**
	 * lgflag is 1 while a user or guest is logged in and 0 otherwise. The Upload and Stuff tabs
	 * branch on it.
	 */
	static int lgflag=0;
	
	/**
	 * The tab tags also serve as the captions under the tab icons.
	 */
	static String TAB_A = "Home";
	static String TAB_B = "Upload";
	static String TAB_C = "Search";
	static String TAB_D = "Stuff";
	
    TopTen home;
    UploadTab upload;
    SearchTab search;
    StuffTab stuff;
    
    TopTen top10;
    
    UploadAddDetail add_detail;
    
    UploadEditDetail edt_detail;
    
    LoginPage login;
    LoginGuestPage loginguest;
    RegistrationPage register;
    ForgotPassword fgpwd;
    
    GuestProfile guest;
    
    UserProfile profile;
    UserEditProfile editprofile;
    UserUploads uploads;
    
    AlbumList albums;
    AlbumCreate album_create;
    AlbumDetail album_detail;
    
    DetailPage detail;
	
	Fragment frg;
	Functions fn = new Functions();
	
	String lname="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        
        txtuname=(TextView) findViewById(R.id.txtuserlogin);
        txtLogout=(TextView) findViewById(R.id.textLogout);
        txtuname.setText("Welcome");
        txtLogout.setText("Not Login");
        
        try
        {
        	   // The lines of the file are joined without separators. The login pages write a
        	   // single name, so lname ends up as that name, and a missing file leaves it empty.
        	   FileInputStream fs = this.openFileInput("login");
               InputStreamReader inputStreamReader = new InputStreamReader(fs);
               BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
               StringBuilder sb = new StringBuilder();
               
               String line;
               
               while ((line = bufferedReader.readLine()) != null) {
            	   sb.append(line);
               }
               
               lname=sb.toString(); 
               bufferedReader.close();
        } 
        catch (FileNotFoundException e) 
        {
        
        	e.printStackTrace();
        	txtuname.setText("Welcome");
        	txtLogout.setText("Not Login");
        	lgflag=0;
        	
        } catch (IOException e) {
        	
			e.printStackTrace();
			
		}
        
        // An empty name means logged out. Otherwise the preferences are expected to hold the id
        // and name stored at login.
        if(lname.equals(""))
        {
        	txtuname.setText("Welcome");
        	txtLogout.setText("Not Login");
        	lgflag=0;
        }
        else 
        {
        	loginid_str=getDefaults("user",getBaseContext());
        	uname=getDefaults("username",getBaseContext());
        	
        	txtuname.setText("Login as "+lname);
        	txtLogout.setText("Logout");
        	
        	
        	lgflag=1;
        }
        
        // Each page is created once and reused, so choosing a tab again shows the same fragment
        // object.
        home=new TopTen();
        upload=new UploadTab();
        search=new SearchTab();
        stuff=new StuffTab();
        
        top10 = new TopTen();
        
        add_detail = new UploadAddDetail();
        edt_detail= new UploadEditDetail();
        
        login= new LoginPage();
        loginguest = new LoginGuestPage();
        register = new RegistrationPage();
        fgpwd = new ForgotPassword();
        
        guest = new GuestProfile();
        
        profile = new UserProfile();
        editprofile = new UserEditProfile();
        uploads=new UserUploads();
        
        albums = new AlbumList();
        album_create = new AlbumCreate();
        album_detail = new AlbumDetail();
        
        detail = new DetailPage();
        
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // The TabHost calls this with the tag of the chosen tab. The tags differ, so only one of
        // the independent if blocks runs.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				
		        if (tabId.equals(TAB_A)) {
		        	
		        	pushFragments(tabId,home);
		        	
		        }
		        if (tabId.equals(TAB_B)) {
		        	
		        	// While logged out, the Upload tab shows the login page, which sets lgflag to
		        	// 1 on success.
		        	if(lgflag==0)
		        	{
		        		pushFragments(tabId,login);
		        	}
		        	else
		        	{
		        		mTabHost.setCurrentTab(1);
		        		pushFragments(tabId,upload);
		        	}
		        	
		        }
		        if (tabId.equals(TAB_C)) {
		        	pushFragments(tabId,search);
		        }
		        if (tabId.equals(TAB_D)) {
		        	
		        	if(lgflag==0)
		        	{
		        		pushFragments(tabId,stuff);
		        	}
		        	else
		        	{
		        		// The id is read again on every visit because a login page may have
		        		// changed it since onCreate. A stored 100042 opens the guest page, while
		        		// 57 opens the user profile.
		        		loginid_str=getDefaults("user",getBaseContext());
		        		int d=Integer.parseInt(loginid_str);
		        		
		        		// guest ids start at 100000
		        		if(d>=100000)
		        		{
		        			pushFragments(tabId,guest);
		        		}
		        		else
		        		{
		        			pushFragments(tabId,profile);
		        		}
		        		
		        	}
		        	
		        }
			}
		});
        initializeTab();
	}
	
	public void initializeTab()
	{
		
		// Logout clears both preferences, resets the static fields and header, shows Home and
		// deletes the login file, so the next start also finds no user. The toast appears only if
		// someone was logged in.
		txtLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(lgflag!=0)
					{
					Toast.makeText(getApplicationContext(), "You are Logout successfully...", Toast.LENGTH_SHORT).show();
					}
				
				setDefaults("user", "",getBaseContext());
    			setDefaults("username", "",getBaseContext());
	            	
            	// Reading the preferences right after writing empty strings sets both static
            	// fields to the empty string.
            	loginid_str=getDefaults("user",getBaseContext());
            	uname=getDefaults("username",getBaseContext());
            	
            	lgflag=0;
            	
            	txtuname.setText("Welcome");
            	txtLogout.setText("Not Login");
	            	
				mTabHost.setCurrentTab(0);
				deleteFile("login");
				
				
			}
		});
		
		TabHost.TabSpec spec;
		
		spec = mTabHost.newTabSpec(TAB_A);
		mTabHost.setCurrentTab(-3);
		// Every tab returns the same shared tabcontent view. The page actually shown is chosen by
		// pushFragments in the tab listener.
		spec.setContent(new TabHost.TabContentFactory() {
            
			@Override
            public View createTabContent(String tag) {
                    return findViewById(android.R.id.tabcontent);
            }
		});
		
		spec.setIndicator(createTabView(TAB_A,R.drawable.home));
		mTabHost.addTab(spec);
		
		
		spec = mTabHost.newTabSpec(TAB_B);
        spec.setContent(new TabHost.TabContentFactory() {
               
            @Override
            public View createTabContent(String tag) {
                    return findViewById(android.R.id.tabcontent);
            }
        });
        
        spec.setIndicator(createTabView(TAB_B,R.drawable.upload));
        mTabHost.addTab(spec);
		
		
		spec = mTabHost.newTabSpec(TAB_C);
        spec.setContent(new TabHost.TabContentFactory() {
               
            @Override
            public View createTabContent(String tag) {
                    return findViewById(android.R.id.tabcontent);
            }
        });
        
        spec.setIndicator(createTabView(TAB_C,R.drawable.search));
        mTabHost.addTab(spec);
		
		spec = mTabHost.newTabSpec(TAB_D);
        spec.setContent(new TabHost.TabContentFactory() {
          
           @Override
            public View createTabContent(String tag) {
                    return findViewById(android.R.id.tabcontent);
            }
        });
        
        spec.setIndicator(createTabView(TAB_D,R.drawable.stuff));
        mTabHost.addTab(spec);
        
	}
	
	/**
	 * Replaces whatever fragment sits in the tabcontent container. The transaction is not added to
	 * the back stack, so back does not restore the previous tab page.
	 */
	public void pushFragments(String tag, Fragment fragment){
        FragmentManager manager =  this.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(android.R.id.tabcontent, fragment);
        ft.commit();
}

/**
 * Inflates the tabicon layout and fills in the icon and caption used as a tab indicator.
 */
private View createTabView(String text,int id) {
	
    View view = LayoutInflater.from(this).inflate(R.layout.tabicon, null);
    ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
    imageView.setImageDrawable(getResources().getDrawable(id));
    TextView textTable = (TextView) view.findViewById(R.id.tab_text);
    textTable.setText(text);
    
    return view;
}


	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
        getMenuInflater().inflate(R.menu.activity_main_tab, menu);
        
        return true;
    }
	
	  
	  @Override
	    public boolean onOptionsItemSelected(MenuItem menuItem) {
	        
	        boolean val=false;
	        
	              
	        // Only the help item is handled here; any other item goes to the superclass, and its
	        // result is returned.
	        switch (menuItem.getItemId()) {
	            case R.id.menu_help:
	                
	                val=true;
	                
	                Intent in=new Intent(getApplicationContext(), Help.class);
                    startActivity(in);
		         
	            break;
	  
	            default:
	            val=super.onOptionsItemSelected(menuItem);
	        }
	        return val;
	    }

    @Override
    public void onTabChanged(String tabId) {
            // tab changes are handled by the listener set in onCreate
    }
    
	/**
	 * commit writes synchronously, so a getDefaults call right after it sees the new value.
	 */
	public static void setDefaults(String key, String value, Context context) {
		
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(key, value);
	    editor.commit();
	    
    }
	
	/**
	 * A key that was never stored returns the empty string.
	 */
	public static String getDefaults(String key, Context context) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    return preferences.getString(key, "");
	
    }
	
	/**
	 * Pops the top entry of this activity's fragment back stack; nothing happens if the stack is
	 * empty.
	 */
	public void backLogin(){
		
		 FragmentManager fg=getSupportFragmentManager();
         fg.popBackStack();
		
	}
}
