/*
 * Shows a splash screen whose progress bar fills over ten seconds and then opens MainTabActivity.
 * A background thread and the exit button share the mbActive flag. While the flag is true the
 * thread ticks in 200 ms steps. The button clears it, so the thread's finally block closes the
 * screen without launching the main tabs, and the button sends the user to the home screen.
 */
package share.snap.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

public class Welcome extends Activity {
	protected static final int TIMER_RUNTIME = 10000;
	protected boolean mbActive;
	protected ProgressBar mProgressBar;
	Button btnexit;
	public final static String EXTRA_MESSAGE = "com.example.setwallpaper.MESSAGE";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		btnexit = (Button) findViewById(R.id.btnexit);
		btnexit.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				mbActive = false;
				Welcome.this.finish();

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		mProgressBar = (ProgressBar) findViewById(R.id.adprogress_progressBar);
		Thread timerThread = new Thread() {
			public void run() {
				mbActive = true;
				try {
					int waited = 0;
					// Fifty sleeps of 200 ms reach TIMER_RUNTIME; clearing mbActive ends the loop
					// after the current sleep.
					while (mbActive && (waited < TIMER_RUNTIME)) {
						sleep(200);
						if (mbActive) {
							waited += 200;
							updateProgress(waited);
						}
					}
				} catch (InterruptedException e) {
					// Returning still runs the finally block, which finishes the activity and
					// opens MainTabActivity if mbActive is still true.
					return;
				} finally {
					Welcome.this.finish();
					if (mbActive)
					startActivity(new Intent(getApplicationContext(),MainTabActivity.class));
				}
			}
		};

		timerThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void updateProgress(final int timePassed) {
		if (null != mProgressBar) {
			// Scales elapsed time to the bar's range; with a max of 100, 5000 ms elapsed gives
			// 100*5000/10000 = 50.
			final int progress = mProgressBar.getMax() * timePassed
					/ TIMER_RUNTIME;
			mProgressBar.setProgress(progress);
		}
	}
	
	public void onContinue() {
	}
}
