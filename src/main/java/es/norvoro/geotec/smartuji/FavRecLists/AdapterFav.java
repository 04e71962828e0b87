/*
 * Binds favourite HistoryEntry rows to a list, each with a name label, a bookmark button and,
 * outside agile mode, a delete button. A tap on the bookmark button selects the entry through the
 * activity. A horizontal swipe over the button slides the row off screen, and when that animation
 * ends the entry is removed and its favourite mark in history is cleared. One SwipeDetector serves
 * as the touch listener of every row's bookmark button, so each click handler reads whatever
 * gesture the detector last saw. Agile mode turns off both the delete button and swipe deletion.
 */
package es.norvoro.geotec.smartuji.FavRecLists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import es.norvoro.geotec.SmartUsers.HistoryEntry;
import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;
import es.norvoro.geotec.smartuji.CartographicNavigation.Mapa;
import es.norvoro.geotec.smartuji.R;

import java.util.List;

public class AdapterFav  extends ArrayAdapter<HistoryEntry>{

	/**
	 * Touch events reach this detector before the click fires, so onClick can ask whether the
	 * press was a swipe and in which direction.
	 */
	SwipeDetector swipeDetector = new SwipeDetector();
	
	ActivityLibrarySmartUJI context;
    Mapa map;
    
    /**
     * When true, rows have no delete button and every bookmark tap is treated as a selection.
     */
    Boolean isAgile = false;
    
    List<HistoryEntry> drawerItemList;
    int layoutResID;

    public AdapterFav(ActivityLibrarySmartUJI context, Mapa map, int layoutResourceID, List<HistoryEntry> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.map = map;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
    }
    
    public AdapterFav(ActivityLibrarySmartUJI context, Mapa map, int layoutResourceID, List<HistoryEntry> listItems,
    		boolean isAgile) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.map = map;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
        this.isAgile = isAgile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        View view = convertView;
        DrawerItemHolder drawerHolder;
        
        if(view == null){

           // A row is inflated only when there is no recycled view; its child views are cached in
           // a holder stored as the tag, so later binds skip findViewById.
           LayoutInflater inflater = context.getLayoutInflater();

           drawerHolder = new DrawerItemHolder();

           view = inflater.inflate(layoutResID, parent, false);
           drawerHolder.ItemName = (TextView) view.findViewById(R.id.drawer_itemName);
           drawerHolder.book = (ImageButton) view.findViewById(R.id.bookmarkBtn);
           // Agile rows leave delFav null; the same flag is checked before delFav is used below,
           // so it is never dereferenced.
           if (!isAgile)
        	   drawerHolder.delFav = (ImageButton) view.findViewById(R.id.btn_remFav);

           view.setTag(drawerHolder);

        }

        else{
           drawerHolder = (DrawerItemHolder) view.getTag();

        }

        // Listeners are rebuilt on every bind because a recycled row may now show a different
        // entry at a different position.
        final HistoryEntry dItem = this.drawerItemList.get(position);
        
        final int idPos = position;

        drawerHolder.book.setOnClickListener(new bookMarkItemListener(dItem, idPos, view));
        drawerHolder.book.setOnTouchListener(swipeDetector);
        
        drawerHolder.ItemName.setText( dItem.getDescrip());
        
        if (!isAgile)
        	drawerHolder.delFav.setOnClickListener(new delFavItemListener(dItem, idPos));
        
        return view;
    }

    class DrawerItemHolder {
        TextView ItemName;
        ImageButton book;
        ImageButton delFav;

    }
    
    
    private class bookMarkItemListener implements View.OnClickListener{

    	private HistoryEntry item;
    	private int pos;
    	private View LayoutView;
    	
    	
    	public bookMarkItemListener(HistoryEntry data, int position, View lv) {
    		item = data;
    		pos = position;
    		LayoutView = lv;
    		
    	}
    	
		@Override
		public void onClick(View view) {

		   if ( !isAgile & swipeDetector.swipeDetected()){
			   // A swipe in any other direction does nothing, neither deleting nor selecting. For
			   // example, with a button 120 px wide, LR slides to 240 and RL to -120.
			   if (swipeDetector.getAction() == SwipeDetector.Action.LR || swipeDetector.getAction() == SwipeDetector.Action.RL){
			
				    // Slide the row out in the swipe direction, then delete it
				    LayoutView.startAnimation(
				    	getDeleteAnimation(
				    			0, 
				    			swipeDetector.getAction() == SwipeDetector.Action.LR ? 
				    					view.getWidth() * 2 : -view.getWidth(),
			    				pos,
			    				item));
		    	
			   }

			
		   }else {
		
			   // Reached for plain taps, and for every tap in agile mode.
			   AdapterFav.this.context.SelectBookItem(pos, true);
			   
		   }
		   
		}
    	
    }

    private class delFavItemListener implements View.OnClickListener{
    
		private HistoryEntry item;
    	private int position;
    	
    	public delFavItemListener(HistoryEntry item, int position) {
			this.item = item;
			this.position = position;
		}
    	
		@Override
		public void onClick(View view) {
			// Runs the same two steps as the swipe path, but at once and without animation.
			AdapterFav.this.context.DeleteItem(position);
			AdapterFav.this.context.setFavouritesInHistory(item.getDescrip(), false);
			
		}
    }
     
    class myDeleteListener implements View.OnLongClickListener {
		
    	private int position;

    	public myDeleteListener(int position) {
            this.position = position;
        }

		@Override
		public boolean onLongClick(View v) {
			
			AdapterFav.this.context.AskDeleteItem(position);
			
			return false;
		}
    }
    
    private Animation getDeleteAnimation(float fromX, float toX, int position, final HistoryEntry item) {
       
    	// Only the x position moves; y goes from 0 to 0.
    	Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
       
    	// The row starts moving after 100 ms and moves for 800 ms; the anticipate-overshoot
    	// interpolator first pulls it back a little, then passes the target before settling.
    	animation.setStartOffset(100);
        animation.setDuration(800);
        animation.setAnimationListener(new DeleteAnimationListenter(position, item));
        animation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.anticipate_overshoot_interpolator));
 
        return animation;
    }
    
    public class DeleteAnimationListenter implements Animation.AnimationListener {

        private int position;
        private HistoryEntry item;

       public DeleteAnimationListenter(int position, HistoryEntry item) {
           this.position = position;
           this.item = item;
        }

       @Override
       public void onAnimationEnd(Animation animation) {

    	   // Deletion waits for the animation to end so the row stays visible while it slides. It
    	   // removes by the position captured at bind time, then unmarks the entry in history by
    	   // its description.
    	   AdapterFav.this.context.DeleteItem(position);
    	   AdapterFav.this.context.setFavouritesInHistory(item.getDescrip(), false);
           
       }

        @Override
        public void onAnimationRepeat(Animation animation) {
 
        }

        @Override
        public void onAnimationStart(Animation animation) {
 
        }
    }

}
