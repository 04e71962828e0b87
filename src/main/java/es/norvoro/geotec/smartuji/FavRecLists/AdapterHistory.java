/*
 * Binds history HistoryEntry rows, each with a name, a tappable area and a favourite button.
 * Tapping the area selects the entry through the activity with the flag false. Tapping the button
 * adds the entry to favourites, marks it in history and switches the icon to the filled favourite
 * state. On each bind, the button's icon and clickability come from the activity's isInFavourites
 * check on the description.
 */
package es.norvoro.geotec.smartuji.FavRecLists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.norvoro.geotec.SmartUsers.HistoryEntry;
import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;
import es.norvoro.geotec.smartuji.R;

import java.util.List;

public class AdapterHistory  extends ArrayAdapter<HistoryEntry>{



    ActivityLibrarySmartUJI context;
    
    List<HistoryEntry> drawerItemList;
    int layoutResID;

    public AdapterHistory(ActivityLibrarySmartUJI context, int layoutResourceID, List<HistoryEntry> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;

        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        View view = convertView;
        
        // Fetched before the inflate branch because that branch already sets the favourite icon
        // for this entry.
        HistoryEntry dItem = this.drawerItemList.get(position);
        DrawerItemHolder drawerHolder;
        
        if(view == null){

           LayoutInflater inflater = context.getLayoutInflater();

           drawerHolder = new DrawerItemHolder();

           view = inflater.inflate(layoutResID, parent, false);
           drawerHolder.ItemName = (TextView) view.findViewById(R.id.drawer_itemName);
           drawerHolder.book = (LinearLayout) view.findViewById(R.id.bookmarkRec);
           drawerHolder.fav = (ImageButton)view.findViewById(R.id.drawer_icon);
           
           if (context.isInFavourites(dItem.getDescrip())) {
        	   drawerHolder.fav.setBackgroundResource(R.drawable.favorites);
        	   drawerHolder.fav.setClickable(false);
           }else { 
        	   drawerHolder.fav.setBackgroundResource(R.drawable.addfavorites2);
        	   drawerHolder.fav.setClickable(true);
           }

           view.setTag(drawerHolder);

        }else{
           drawerHolder = (DrawerItemHolder) view.getTag();

        }

        drawerHolder.book.setOnClickListener(new bookMarkItemListener(position));	
        // Calling setOnClickListener makes the button clickable again, so the favourite check
        // below must run after it to disable the button for entries already in favourites.
        drawerHolder.fav.setOnClickListener(new addFavItemListener(dItem));
        

        drawerHolder.ItemName.setText(dItem.getDescrip());

           // Repeated on each bind because a recycled row may hold a different entry. Favourite
           // state is matched by description text, so entries with equal descriptions show the
           // same state.
           if (context.isInFavourites(dItem.getDescrip())) {
        	   drawerHolder.fav.setBackgroundResource(R.drawable.favorites);
        	   drawerHolder.fav.setClickable(false);
           }else {
        	   drawerHolder.fav.setBackgroundResource(R.drawable.addfavorites2);
        	    drawerHolder.fav.setClickable(true);
           }

        
        return view;
    }

    class DrawerItemHolder {
        TextView ItemName;
        ImageButton fav;
        LinearLayout book;

    }
    
    private class addFavItemListener implements View.OnClickListener {

    	private HistoryEntry item;
    	
		public addFavItemListener(HistoryEntry item) {
			this.item = item;
		}
		
    	
		@Override
		public void onClick(View view) {

			// The clicked view is the button itself, and findViewById returns a view whose own id
			// matches, so this yields the same button.
			ImageButton btnFav = (ImageButton)view.findViewById(R.id.drawer_icon);
			// The icon changes at once instead of waiting for a rebind, and disabling the button
			// stops the same entry from being added a second time.
			btnFav.setBackgroundResource(R.drawable.favorites);
			btnFav.setClickable(false);
			
	        // Coordinates, floor, type and route flag are copied from the history entry into the
	        // new favourite.
	        context.addItemToFavList(item.getDescrip(), item.getX(), item.getY(), item.getFloor(), 
	        		item.getType(), item.isRoute());
	       
	        context.setFavouritesInHistory(item.getDescrip(), true);
		    
		}
    	
    }
    
    private class bookMarkItemListener implements View.OnClickListener{

    	private int position;
    	
    	public bookMarkItemListener(int position) {
    		this.position = position;
		}
    	
		@Override
		public void onClick(View view) {

				context.SelectBookItem(position, false);

		}
    	
    }
    
}
