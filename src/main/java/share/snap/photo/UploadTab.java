/*
 * Opens a system chooser for either an image or a video. When a pick comes back OK, it passes the
 * item's uri and a type of "Image" or "Video" to a new UploadAddDetail page, which is shown in the
 * tab content and added to the back stack.
 */
package share.snap.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The Upload tab: the user picks a photo or a video, and UploadAddDetail takes it from there.
 */
public class UploadTab extends Fragment {
	Button btnimg, btnvdo;
	Fragment frg;
	Functions fn = new Functions();
	/**
	 * The request code tells onActivityResult which kind of item was asked for.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int SELECT_VIDEO = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.upload_tab, container, false);

		btnimg = (Button) view.findViewById(R.id.BtnImg);
		btnimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				select("image/*", "Select Picture", SELECT_PICTURE);
			}
		});

		btnvdo = (Button) view.findViewById(R.id.BtnVdo);
		btnvdo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				select("video/*", "Select Video", SELECT_VIDEO);
			}
		});

		return view;
	}

	protected void select(String type, String title, int requestCode) {
		Intent in = new Intent();
		in.setType(type);
		in.setAction(Intent.ACTION_GET_CONTENT);
		// Starting from the fragment makes the result come back to this fragment's
		// onActivityResult with the same request code.
		startActivityForResult(Intent.createChooser(in, title), requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the tab as it is.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bn = new Bundle();
			bn.putString("UploadUri", data.getData().toString());
			// Any code other than SELECT_VIDEO is labelled "Image".
			bn.putString("UploadType", requestCode == SELECT_VIDEO ? "Video" : "Image");
			frg = new UploadAddDetail();
			frg.setArguments(bn);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			fn.setMyPage(frg, ft);
		}
	}
}
