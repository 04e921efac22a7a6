/*
 * Supplies ListView rows for a list of fileDescHolder entries, one row per entry, each with the
 * file name, an arrow image and a progress bar. getView inflates a row only when no recycled view
 * is offered. It caches that row's child views in a ResourceHolder stored as the view's tag. It
 * then sets the text and progress state from the entry at that position. The list is kept by
 * reference, not copied, so the adapter always reads the caller's current contents.
 */
package com.example.hellotabwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MelriRa.Ixin.R;

import java.util.ArrayList;

public class DownloadAdapterClass extends BaseAdapter {
	private ArrayList<fileDescHolder> descHolders;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Caches the three child views of one inflated row so that a recycled row needs no further
	 * findViewById lookups.
	 */
	private class ResourceHolder {
		private TextView resource_text;
		private ImageView resource_image;
		private ProgressBar resource_progress;
		public TextView getResource_text() {
			return resource_text;
		}
		public void setResource_text(TextView resource_text) {
			this.resource_text = resource_text;
		}
		public ImageView getResource_image() {
			return resource_image;
		}
		public void setResource_image(ImageView resource_image) {
			this.resource_image = resource_image;
		}
		public void setImageDrawable()
		{
			
		}
		public ProgressBar getResource_progress() {
			return resource_progress;
		}
		public void setResource_progress(ProgressBar resource_progress) {
			this.resource_progress = resource_progress;
		}
		/**
		 * Marks a row finished by setting the bar to its maximum and then setting it to GONE, so
		 * it takes no room in the row's layout.
		 */
		public void setFinishedProgress()
		{
			resource_progress.setProgress(resource_progress.getMax());
			resource_progress.setVisibility(View.GONE);
		}
	}
	DownloadAdapterClass(Context parent_context, ArrayList<fileDescHolder> descs)
	{
		descHolders = descs;
		mContext = parent_context;
		mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return descHolders.size();
	}
	@Override
	public Object getItem(int position) {
		return descHolders.get(position);
	}

	/**
	 * The row id is the position itself; for example, row 3 has id 3.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResourceHolder holder;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.download_list_view_layout, null);
	    	holder=new ResourceHolder();
			holder.setResource_text((TextView)convertView.findViewById(R.id.download_list_text_view));
			holder.setResource_image((ImageView)convertView.findViewById(R.id.download_arrow_image));
			holder.setResource_progress((ProgressBar)convertView.findViewById(R.id.downloadProgressBar));
			
			// The else branch depends on this tag to recover the holder when the list hands this
			// view back for another position.
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ResourceHolder)convertView.getTag();
		}
		
		holder.getResource_text().setText(descHolders.get(position).getFileName());
		
		// Any name without ".fe" counts as finished. A reused row of a finished file shows its bar
		// again, from 0, for a file still downloading.
		if(!descHolders.get(position).getFileName().contains(".fe"))
			holder.setFinishedProgress();
		else if(holder.getResource_progress().getVisibility() != View.VISIBLE){
			// Only a bar that is not already visible is reset, so a visible bar keeps its current
			// progress across redraws.
			holder.getResource_progress().setProgress(0);
			holder.getResource_progress().setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
