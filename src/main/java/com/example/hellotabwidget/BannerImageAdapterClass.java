/*
 * Supplies banner rows, one per Drawable in the list given at construction, each an ImageView
 * stretched to fill its bounds. getView recycles rows through a ResourceHolder stored in the
 * view's tag and has the holder bind the position. When no active network is reported, the holder
 * loads a cached JPEG named after the position from external storage instead of the list's
 * drawable.
 */
package com.example.hellotabwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.MelriRa.Ixin.R;

import java.util.ArrayList;

public class BannerImageAdapterClass extends BaseAdapter {
	private LayoutInflater mInflater; //设置为自定义渲染对象的成员变量
    private Context mContext;
    private ArrayList<String> urlList;
    private ArrayList<Drawable> drawableList;

    /**
     * The list is stored, not copied, so the caller's later changes to it change what the adapter
     * reports.
     */
    BannerImageAdapterClass(Context context, ArrayList<Drawable> lists){
        this.drawableList = lists;
    	//设置上下文对象
        this.mContext = context; 
        this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //获取系统服务
    }
    
    @Override
    public int getCount() {
        // The count follows the drawable list even when offline, so cached images are looked up
        // only for positions below this count.
        return drawableList.size();
    }

    @Override
    public Object getItem(int position) {
        return drawableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ResourceHolder holder;
        if(convertView==null)
        {
            convertView = this.mInflater.inflate(R.layout.banner_gallery, null);
            //绑定布局文件UI组件到Holder的组件上
            holder=new ResourceHolder();
            holder.setResource_image((ImageView)convertView.findViewById(R.id.banner_imageView));
            //绑定Holder对象到ConvertView上
            convertView.setTag(holder);
        }else{
            //从ConvertView上取出Holder对象
        	holder=(ResourceHolder)convertView.getTag();
        }
        //绑定ImageView的图片
        holder.setImageDrawable(position);
        
        return convertView;
    }
    
	
	/**
	 * An inner class, not static, so it can read mContext and drawableList from the enclosing
	 * adapter.
	 */
	private class ResourceHolder{
		private ImageView resource_image;
        
        public ImageView getResource_image() {
			return resource_image;
		}
		public void setResource_image(ImageView resource_image) {
			this.resource_image = resource_image;
		}
		/**
		 * Any exception from the lookup or binding is logged, and the row keeps whatever image it
		 * had before.
		 */
		public void setImageDrawable(final int position){
        
        	try{
        		// The cache name is "banner" plus the position with a jpeg extension; for example,
        		// position 2 reads banner2.jpeg from FE/CACHE.
        		set_save_image_content(position, this.resource_image, "banner" + position, "jpeg");
        	}
        	catch(Exception e){
        		Log.e("log_tag", "Error in setting image drawable in BannerImageAdapterClass: " + e.toString());
        	}
        }
        
        private void set_save_image_content(final int position, ImageView i_view, String cache_file_name, String cache_extension){
        	try{
        		Drawable drawable;							// drawable file

        		ConnectivityManager con_manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE); //获取网络管理器 
        		NetworkInfo net_info=con_manager.getActiveNetworkInfo();	// Get active network info
        		
        		// getActiveNetworkInfo returns null when no network is active, and only then is
        		// the cache read. Any active network, even one not yet connected, uses the list's
        		// drawable.
        		if(net_info == null){	// If there's no Connection, just show the cache
        			drawable=AndroidUtility.getImage2DrawableFromSDcard("FE/CACHE", cache_file_name + "." + cache_extension); 			
        		}
        		else{
        			drawable = BannerImageAdapterClass.this.drawableList.get(position);
        		}
        		
        		i_view.setImageDrawable(drawable);
        		// FIT_XY stretches the image to both dimensions of the view without keeping its
        		// aspect ratio.
        		i_view.setScaleType(ImageView.ScaleType.FIT_XY);
        	}
        	 catch(Exception e) { System.out.println("Exception in setup_image_content() is=" + e);}
        }  
    }
}
