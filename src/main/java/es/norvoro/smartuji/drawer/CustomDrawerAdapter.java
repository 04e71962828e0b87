/*
 * Supplies the drawer's rows from a list of DrawerItem. One row layout holds both the user block
 * and the option block, and getView shows one and hides the other by position. For the user row,
 * the profile picture is fetched off the main thread by DownloadPhotoTask, which puts the bitmap
 * into the row's ImageView when it arrives.
 */
package es.norvoro.smartuji.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.norvoro.smartuji.base.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Rows of the navigation drawer. Row 0 is the signed-in user (profile picture and name), the
 * other rows are options with an icon.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	Context context;
	List<DrawerItem> drawerItemList;
	int layoutResID;

	/**
	 * The same list object goes to the superclass and to drawerItemList, so the row count and
	 * getView read the same items.
	 */
	public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as is; a new one is inflated with attachToRoot false because
		// the ListView attaches rows itself.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(layoutResID, parent, false);
		}

		// Every row carries both blocks, so each branch must set both visibilities, since a
		// recycled view may last have been the other kind of row.
		LinearLayout userLayout = (LinearLayout) view.findViewById(R.id.logIn);
		LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
		DrawerItem dItem = drawerItemList.get(position);

		if (position == 0) {
			// The user row: with no signed-in user the name stays empty.
			userLayout.setVisibility(View.VISIBLE);
			itemLayout.setVisibility(View.GONE);
			TextView name = (TextView) view.findViewById(R.id.tvUserName);
			ImageView photo = (ImageView) view.findViewById(R.id.iv_fotoPerfil);
			name.setText(dItem != null ? dItem.getItemName() : "");
			// The placeholder is set before any download starts, so a recycled row does not keep
			// an earlier photo while the new one loads.
			photo.setImageResource(R.drawable.perfilsinimagen);
			// A null or empty URL skips the download and leaves the placeholder.
			if (dItem != null && dItem.getProfilePicUrl() != null
					&& dItem.getProfilePicUrl().length() > 0) {
				new DownloadPhotoTask(photo).execute(dItem.getProfilePicUrl());
			}
		} else {
			userLayout.setVisibility(View.GONE);
			itemLayout.setVisibility(View.VISIBLE);
			TextView name = (TextView) view.findViewById(R.id.drawer_itemName);
			ImageView icon = (ImageView) view.findViewById(R.id.drawer_icon);
			name.setText(dItem.getItemName());
			icon.setImageResource(dItem.getImgResID());
		}
		return view;
	}

	/**
	 * Static, so the task holds only the ImageView and no reference to the adapter.
	 */
	private static class DownloadPhotoTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView photo;

		DownloadPhotoTask(ImageView photo) {
			this.photo = photo;
		}

		/**
		 * Runs on a background thread: it opens the first URL, decodes the stream into a bitmap
		 * and closes the stream in finally; any exception is logged and yields null.
		 */
		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				InputStream in = new URL(urls[0]).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// String.valueOf turns a null message into the text null before it is logged.
				Log.e("ProfilePhoto", String.valueOf(e.getMessage()));
				return null;
			}
		}

		/**
		 * Runs on the main thread; on null the placeholder stays.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null)
				photo.setImageBitmap(result);
		}
	}
}
