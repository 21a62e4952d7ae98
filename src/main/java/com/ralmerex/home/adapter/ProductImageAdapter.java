/*
 * Drives an editable image grid with one cell per ProductImage, followed by a final counter cell
 * showing the image count against total. Image cells load local files for unsaved images and URLs
 * for saved ones. Each carries a delete button that removes its image from the list passed to
 * setImages, which is modified in place. moveItem reorders that list and records the target as
 * hiddenPosition, so that cell is drawn GONE until showAllViews resets it; hideView sets it
 * directly.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.ProductImage;
import com.ralmerex.util.AppUtils;
import com.example.online.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * 商品图片适配器
 * 
 */
public class ProductImageAdapter extends BaseAdapter {
	private List<ProductImage> images;
	private String title;
	private Context context;
	private ImageActionListener listener;
	private int total;
	/**
	 * -1 matches no position, so no cell is hidden.
	 */
	private int hiddenPosition=-1;

	public ProductImageAdapter(Context context) {
		this.context = context;
		// The context must implement ImageActionListener, or the constructor throws
		// ClassCastException.
		this.listener = (ImageActionListener) context;
	}

	public void setImages(List<ProductImage> images) {
		this.images = images;
		notifyDataSetChanged();
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public List<ProductImage> getImages() {
		return images;
	}
	
	@Override
	public int getCount() {
		// One extra cell holds the counter, so three images give four cells; with no list there is
		// still the single counter cell.
		return images != null ? 1+images.size() : 1;
	}

	public ProductImage getProductImage(int index) {
		// The index equal to the list size is the counter cell, which has no image, so null is
		// returned for it.
		if(images!=null && index!=images.size()){
			return images.get(index);
		}else{
			return null;
		}
	}

	@Override
	public Object getItem(int position) {
		return getProductImage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		// Only the last cell is type 0, the counter; all others are type 1, image cells, matching
		// the two view types declared above.
		if (position==getCount()-1) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		final ProductImage productImage = getProductImage(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (viewType) {
			case 0:
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.item_choice_img, null);
				holder.numText = (TextView) convertView
						.findViewById(R.id.tvChoiceNum);
				holder.totalText = (TextView) convertView
						.findViewById(R.id.tvTotal);
				// The total is written only when the counter cell is inflated, so setTotal should
				// be called before the grid first draws.
				holder.totalText.setText(total+"");
				convertView.setTag(holder);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_grid_img, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imgQueue);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.ivDel);
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The image to delete is read from the button's tag, which each bind
						// rewrites, so a recycled cell deletes the image it currently shows.
						ProductImage productImage = (ProductImage) view.getTag();
						images.remove(productImage);
						notifyDataSetChanged();
					}
				});
				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (viewType) {
		case 1:
			holder.deleteView.setTag(productImage);
			try {
				// 判断是新的图片还是已经保存的
				if (images.get(position).getPdtimageId() == 0) {
					AppUtils.logNoOp("图片地址>>>"+images.get(position).getImagePath());
					File file = new File(images.get(position).getImagePath());
					// An unsaved image, one with id 0, loads from its local path with Glide also
					// requesting a thumbnail at 1% of full size. A saved image loads from its URL.
					Glide.with(context)
							.load(file)
							.thumbnail(0.01f).into(holder.imageView);
				} else {
					Glide.with(context)
					.load(images.get(position).getImageUrl()).into(holder.imageView);
				}
			} catch (Exception e) {
				// A failed load is only printed; the cell is still returned and the visibility
				// step below still runs.
				e.printStackTrace();
			}
			// Cells are recycled, so each image cell is explicitly made visible unless it sits at
			// hiddenPosition.
			if(position!=hiddenPosition){
				convertView.setVisibility(View.VISIBLE);
			}else{
				convertView.setVisibility(View.GONE);
			}
			convertView.setId(position);
			break;
		case 0:
			AppUtils.logNoOp("pp>>"+position);
			// With no list the counter shows 0.
			if (images==null) {
				holder.numText.setText("0");
			} else {
				holder.numText.setText(images.size()+"");
			}
			break;
		}
		return convertView;
	}

	/**
	 * 隐藏view
	 * @param position
	 */
	public void hideView(int position){
		hiddenPosition=position;
		AppUtils.logNoOp("hideView>>>"+hiddenPosition);
		notifyDataSetChanged();
	}
	/**
	 * 显示全部view
	 */
	public void showAllViews(){
		hiddenPosition=-1;
		AppUtils.logNoOp("showHideView>>>"+hiddenPosition);
		notifyDataSetChanged();
	}
	/**
	 * 交换数组位置
	 * 
	 * @param draggedPos
	 * @param tarPos
	 */
	public void moveItem(int draggedPos, int tarPos) {
		// Checking if the destination position is proper.
		AppUtils.logNoOp("draggedPos>>>>"+draggedPos);
		// Both positions must be real image indexes. The counter cell's index, which equals the
		// size, or anything beyond it, makes this a no-op.
		if (images.size() <= draggedPos || images.size() <= tarPos) {
			return;
		}
		// Moving forward inserts after the target before removing, so the original index is
		// unchanged. For example, [A,B,C,D] moving 0 to 2 becomes [A,B,C,A,D], then [B,C,A,D].
		if (draggedPos < tarPos) {
			images.add(tarPos+1, getProductImage(draggedPos));
			images.remove(draggedPos);
		} else if (draggedPos > tarPos) {
			// Moving backward inserts first, which shifts the original one place right, hence
			// removing draggedPos+1. For example, [A,B,C,D] moving 3 to 1 becomes [A,D,B,C,D],
			// then [A,D,B,C]. Equal positions change nothing.
			images.add(tarPos, getProductImage(draggedPos));
			images.remove(draggedPos+1);
		}
		// The moved image's new cell stays hidden until showAllViews is called.
		hiddenPosition = tarPos;
		// Finally, refresh the list.
		notifyDataSetChanged();
	}

	

	public void clear() {
		// With no list there is nothing to clear and no redraw happens.
		if (images != null) {
			images.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * 图片选择监听
	 * 
	 */
	public interface ImageActionListener {

		/**
		 * The constructor requires the host context to implement this interface.
		 */
		void onImageRemoved(ProductImage image);
	}

	public class ViewHolder {
		ImageView imageView;
		ImageView deleteView;
		TextView numText;
		TextView totalText;
	}
}
