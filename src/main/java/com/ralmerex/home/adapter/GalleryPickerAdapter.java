/*
 * Backs a photo picker grid whose position 0 is a fixed leading cell and whose later positions
 * show gallery entries shifted by one, each with a selection marker. toggleSelection and selectAll
 * keep each entry's selected flag, the ordered selectedGalleries list and selectedCount in step,
 * and single taps are capped at maxSelect. toggleSelection reports each change of the count to the
 * hosting context, which must implement OnSelectCountChangedListener. setGalleries copies the
 * entries into the adapter's own list and redraws.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmerex.home.CustomGallery;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryPickerAdapter extends BaseAdapter 
{
	
	/**
	 * Owned by the adapter; setGalleries and clear change its contents, never the reference.
	 */
	private ArrayList<CustomGallery> galleries = new ArrayList<CustomGallery>();
	/**
	 * Entries stay in the order they were selected, and only toggleSelection and selectAll change this list.
	 */
	private ArrayList<CustomGallery> selectedGalleries = new ArrayList<CustomGallery>();
	
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * selectAll sets it to selectedGalleries.size(), and toggleSelection moves it by one together
	 * with the list.
	 */
	private int selectedCount;
	/**
	 * Defaults to 0 until setMaxSelect is called, and toggleSelection refuses a new selection
	 * while selectedCount is at or above it.
	 */
	private int maxSelect;
    private OnSelectCountChangedListener listener;
    
    private boolean multiSelect;

	public GalleryPickerAdapter (Context c)
	{
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = c;
        this.listener = (OnSelectCountChangedListener) c;
	}
	
	public void setMaxSelect(int max)
	{
		this.maxSelect = max;
	}

	@Override
    public int getCount() 
	{
        // One extra position for the leading cell: 12 entries give 13 positions, with 0 for the
        // cell and 1 to 12 for entries 0 to 11.
        return galleries.size() + 1;
    }

    // Position 0 is the extra leading item, so gallery entries are shifted by one
    public CustomGallery getGallery(int position) 
    {
        return galleries.get(position - 1);
    }
    
    @Override
    public Object getItem(int position) 
    {
    	 return getGallery(position);
	}
    
    public void setMultiSelect(boolean multiSelect) 
    {
        this.multiSelect = multiSelect;
    }
    
    /**
     * 全选
     */
    public void selectAll(boolean selected)
    {
    	// Only entries not already selected are appended, so selecting all twice adds no
    	// duplicates; with 2 of 5 selected, 3 are added and the count becomes 5.
    	for (int i = 0; i < galleries.size(); i++)
	    {
		   if (selected && !galleries.get(i).isSelected())
		   {
			   selectedGalleries.add(galleries.get(i));
		   }
		   galleries.get(i).setSelected(selected);
	    }
    	// Deselecting clears the whole list, including entries that were selected before.
    	if (!selected)
    	{
    		selectedGalleries.clear();
    	}
    	selectedCount = selectedGalleries.size();
         notifyDataSetChanged();
    }
    
    /**
     * 是否已经全部选中
     */
    public boolean isAllSelected()
    {
    	boolean isAllSelected = true;
    	
    	for (int i = 0; i < galleries.size(); i++)
	    {
		   if (!galleries.get(i).isSelected()) 
		   {
			   isAllSelected = false;
			   break;
		   }
	    }
    		
    	return isAllSelected;
    }
    
    /**
     * 是否有选择图片
     */
    public boolean hasSelection()
    {
    	boolean has = false;
    	
    	for (int i = 0; i < galleries.size(); i++)
	    {
		   if (galleries.get(i).isSelected()) 
		   {
			   has = true;
			   break;
		   }
	    }
    	return has;
    }
    
    /**
     * 获取选中项
     */
    public ArrayList<CustomGallery> getSelectedGalleries()
    {
    	return selectedGalleries;
    }
    
    public void setGalleries(ArrayList<CustomGallery> galleries)
    {
    	try {
			// Cleared first so the adapter holds exactly the new entries; a null argument makes
			// addAll throw, which is caught and printed, leaving the list empty.
			this.galleries.clear();
			this.galleries.addAll(galleries);
		} catch (Exception e) {
			e.printStackTrace();
		}
        notifyDataSetChanged();
    }
    
    /**
     * 设置选中/取消
     */
    public void toggleSelection (View view, int position)
    {
    	// position is an adapter position, so the entry index is position - 1.
    	if (galleries.get(position-1).isSelected()) 
    	{
    		galleries.get(position-1).setSelected(false);
    		selectedCount--;
    		selectedGalleries.remove(galleries.get(position-1));
    	}
    	else
    	{
    		// The cap applies only to adding, and deselecting always proceeds; on refusal the
    		// method returns before the listener call and the view update.
    		if (selectedCount >= maxSelect) 
    		{
				AppUtils.showToast("本次你最多只能选择" + maxSelect + "张图片~");
				return;
			}
    		galleries.get(position-1).setSelected(true);
    		selectedCount++;
    		selectedGalleries.add(galleries.get(position-1));
    	}
    	
    	listener.onSelectCountChanged(selectedCount);
    	
    	// Updates the tapped cell directly through its holder instead of redrawing the grid; the
    	// view must be a gallery cell tagged with a ViewHolder.
    	ViewHolder holder = (ViewHolder) view.getTag();
    	
    	holder.selectedIcon.setSelected(galleries.get(position-1).isSelected());
    }

    public class ViewHolder{
    	ImageView image;
    	ImageView selectedIcon;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	
    	AppUtils.logNoOp("position>>>>" + position);
    	
    	int viewType = getItemViewType(position);
    	// While a MyGridView is measuring, an existing gallery cell is returned as it is, skipping
    	// the image load for that pass.
    	if (viewType == 1 
    			&& parent instanceof MyGridView 
    			&& convertView != null) 
    	{
			if (((MyGridView) parent).isOnMeasure) 
			{
				return convertView;
			}
		} 
    	
    	ViewHolder holder = null;
        
        if (convertView == null) {
        	// The leading cell (type 0) gets no holder; only type 1 cells are tagged with a
        	// ViewHolder.
        	switch (viewType) {
			case 0:
				convertView = inflater.inflate(R.layout.ps_img_item, null);
				break;

			case 1:
				convertView = inflater.inflate(R.layout.gallery_item, null);
				holder = new ViewHolder();
		        holder.image = (ImageView) convertView.findViewById(R.id.imgQueue);
		        holder.selectedIcon = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
				convertView.setTag(holder);
				break;
			}
		}
        else if (viewType == 1) 
        {
			holder = (ViewHolder) convertView.getTag();
		}
        
        if(viewType == 1) 
        {
			AppUtils.logNoOp(">>>" + galleries.get(position - 1).getPath());
        	File f = new File(galleries.get(position - 1).getPath());
       	 	// thumbnail(0.01f) asks Glide for a preview at 1% of full size, shown while the full
       	 	// file loads.
       	 	com.bumptech.glide.Glide.with(context).load(f).thumbnail(0.01f).into(holder.image);
       	 	
       	 	// The marker is synced with the entry's flag only in multi-select mode.
       	 	if(multiSelect) 
       	 	{
       	 		holder.selectedIcon.setSelected(galleries.get(position-1).isSelected());
       	 	}
       	 	
       	 	if (position == 0) 
       	 	{
       	 		holder.image.setBackgroundResource(R.drawable.ps_img_selector);
       	 		holder.selectedIcon.setVisibility(View.GONE);
			} else
			{
				holder.selectedIcon.setVisibility(View.VISIBLE);
			}
		}

        return convertView;
    }
    
    public void clear() 
    {
    	galleries.clear();
        notifyDataSetChanged();
    }
    
    public void onRelease()
    {
    }
    
    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public int getItemViewType(int position) 
    {
        // Position 0 uses ps_img_item and every other position uses gallery_item, which matches
        // the two types reported by getViewTypeCount.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() 
    {
        return 2;
    }
    
    /**
     * Implemented by the host context; it receives the selection count after each change made by
     * toggleSelection.
     */
    public interface OnSelectCountChangedListener
    {
    	public void onSelectCountChanged(int total);
    }
}
