/*
 * Multi-select grid over gallery items, where each cell shows a thumbnail and a selection marker
 * driven by the item's selected flag. The adapter keeps a running selected count and changes it in
 * toggleSelection. Each new count is reported to a listener taken from the constructing context.
 * getSelectedImagePaths collects the thumbnails of flagged items. The count and the flags are
 * separate state: setGalleries and setSelectedCount each change one without the other, so callers
 * keep them aligned.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmerex.home.CustomGallery;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.ArrayList;

/**
 * @desc 画廊多选适配器
 */
public class GalleryAdapter extends BaseAdapter {
    private Context context;//上下文
    private ArrayList<CustomGallery> galleries;//画廊
    private int selectedCount;//选择的数量
    private GallerySelectListener listener;//画廊点击事件监听器

    /**
     * 构造函数
     */
    public GalleryAdapter(Context context, ArrayList<CustomGallery> galleries) {
        this.context = context;
        this.galleries = galleries;
        // The context must implement GallerySelectListener; otherwise this cast throws
        // ClassCastException at construction.
        this.listener = (GallerySelectListener)context;
        //初始选择数量
        if(galleries != null){
            // Starts the count at the full list size, not at the number of items whose flag is
            // set; with a null list it stays 0.
            this.selectedCount = galleries.size();
        }
    }

    public ArrayList<CustomGallery> getGalleries() {
        return galleries;
    }

    public void setGalleries(ArrayList<CustomGallery> galleries) {
        // Neither refreshes the grid nor recomputes the selected count.
        this.galleries = galleries;
    }

    /**
     * 设置选择的个数
     * @param selectedCount
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public int getCount() {
        return galleries==null?0: galleries.size();
    }

    public Object getItem(int position) {
        return galleries.get(position);
    }

    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    /**
     * 切换选择
     * @param v
     * @param position
     */
    public void toggleSelection(View v, int position) {
        // Flips the flag and moves the count by one in the same direction; for example, three
        // selected plus one newly chosen passes 4 to the listener.
        if(galleries.get(position).isSelected()){
            galleries.get(position).setSelected(false);
            this.selectedCount --;
        }else {
            galleries.get(position).setSelected(true);
            this.selectedCount++;
        }
        //点击触发
        listener.onSelectionChanged(this.selectedCount);

        // v must be a cell produced by getView, whose tag carries the holder; the marker is
        // updated in place without a full redraw.
        GalleryViewHolder holder = (GalleryViewHolder)v.getTag();
        holder.selectedView.setSelected(galleries.get(position).isSelected());
    }

    /**
     * 获取画廊
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomGallery item = (CustomGallery) getItem(position);
        GalleryViewHolder holder ;

        //初始化视图容器
        if(convertView == null){
            holder = new GalleryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item,null);

            //获取视图组件
            holder.picView = (ImageView)convertView.findViewById(R.id.imgQueue);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);

            //始终显示选定图片
            holder.selectedView.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        }else{
            holder = (GalleryViewHolder)convertView.getTag();
        }
        //设置选定图片
        holder.selectedView.setSelected(item.isSelected());
        //显示图片
        ImageLoader.load(context,item.getThumbnail(),holder.picView);

        return convertView;
    }

    /**
     * 返回所选路径
     * @return String []
     */
    public String[] getSelectedImagePaths(){
        // Returns null, not an empty array, when nothing is selected.
        String[] imgPath = null;
        ArrayList<CustomGallery> selected = new ArrayList<CustomGallery>();
        if(galleries != null){
            for (int i=0;i< galleries.size();i++){
                if(galleries.get(i).isSelected()){
                    selected.add(galleries.get(i));
                }
            }
        }

        if(selected.size()>0){
            imgPath = new String[selected.size()];
            for (int i=0;i<imgPath.length;i++){
                // Paths are the thumbnail strings of the flagged items, in list order.
                imgPath[i] = selected.get(i).getThumbnail();
            }
        }
        return imgPath;
    }

    /**
     * gallery 容器
     */
    public class GalleryViewHolder{
        ImageView picView;
        ImageView selectedView;
    }



    /**
     * 画廊选择监听器
     */
    public interface GallerySelectListener{
        //选择的画廊改变了
        public void onSelectionChanged(int count);
    }
}
