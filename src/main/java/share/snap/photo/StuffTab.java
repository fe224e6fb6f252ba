/*
 * Builds a screen of three buttons, each of which swaps in a different page fragment
 * (registration, login or guest login) through the Functions helper's setMyPage, using a fresh
 * fragment transaction each time. The class also runs as a Runnable whose run method posts a
 * message to a handler that dismisses the progress dialog held in pd.
 */
package share.snap.photo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class StuffTab extends Fragment implements Runnable{
	Button register, login, guestlogin;
	Fragment frg;
	Functions fn = new Functions();
	public ProgressDialog pd;
	/**
	 * The handler ignores the message code, so the 0 sent on a normal run and the 1 sent from the
	 * catch path both end by dismissing pd.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
		}

	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stuff_tab, container, false);
		
		register = (Button)view.findViewById(R.id.btnReg);  
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// frg is overwritten on each click, so it only ever holds the page opened last.
				frg = new RegistrationPage();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				fn.setMyPage(frg, ft);
			}
		});
		
		login = (Button)view.findViewById(R.id.btnLog);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				frg = new LoginPage();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				fn.setMyPage(frg, ft);
			}
		});
		
		guestlogin = (Button)view.findViewById(R.id.btnGlog);
		guestlogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				frg = new LoginGuestPage();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				fn.setMyPage(frg, ft);
			}
		});
		
		return view;
	}

	@Override
	public void run() {
		try {
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			handler.sendEmptyMessage(1);
		} 
		
	}
}
