/*
 * When run, posts a message whose handler dismisses pd on the thread that built this object; pd
 * must be set first.
 */
package share.snap.photo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

public class Progressbar implements Runnable{
public  ProgressDialog pd;
private Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg){
		pd.dismiss();
	}
};
public void run(){
	try{
		handler.sendEmptyMessage(0);
	}catch(Exception e){
		handler.sendEmptyMessage(1);
	}
}
}
