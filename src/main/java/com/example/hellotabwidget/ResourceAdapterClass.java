/*
 * Adapter that feeds a ListView one row per description, showing the text and an icon chosen from
 * the type string at the same index. The constructor copies both lists, so later changes to the
 * caller's lists do not reach the rows. getView inflates a row only when no recycled view is
 * given, and keeps the row's two child views in a ResourceHolder stored as the view tag.
 */
package com.example.hellotabwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MelriRa.Ixin.R;

import java.util.ArrayList;

public class ResourceAdapterClass extends BaseAdapter
	{
	private ArrayList<String> string_list;
	private ArrayList<String> type_list;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The two lists are paired by index. getCount follows desc_list, so type_list must hold at
	 * least as many entries, or getView throws for the extra positions.
	 */
	ResourceAdapterClass(Context context, ArrayList<String> type_list, ArrayList<String> desc_list)
		{
		super();

		this.string_list=new ArrayList<String>(desc_list);
		this.type_list=new ArrayList<String>(type_list);
		
		
		this.mContext = context;
		
		mInflater = (LayoutInflater) this.mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		}

	public int getCount() { return this.string_list.size(); }
	public Object getItem(int position) { return this.string_list.get(position); }
	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent) 
		{
		ResourceHolder holder;

		
		// A recycled row already carries its holder in the tag, so findViewById runs only once per
		// inflated row.
		if(convertView == null) 
			{
			convertView = mInflater.inflate(R.layout.blacktext, null);
			holder = new ResourceHolder();
			holder.setResource_text((TextView) convertView.findViewById(R.id.list_content));
			holder.setResource_image((ImageView) convertView.findViewById(R.id.icon));
			
			convertView.setTag(holder);
			}
		else 
			{
			holder = (ResourceHolder)convertView.getTag();
			
			}
		
		holder.getResource_text().setText(this.string_list.get(position).toString());
		
		holder.setImageDrawable(this.type_list.get(position).toString());
		
		return convertView;
		}
	
	private class ResourceHolder 
		{
		private TextView resource_text;
		private ImageView resource_image;
		
		public TextView getResource_text() { return resource_text; }
		public void setResource_text(TextView resource_text) { this.resource_text = resource_text; }
		
		
		public ImageView getResource_image() { return resource_image; }
		public void setResource_image(ImageView resource_image) { this.resource_image = resource_image; }
		
		/**
		 * The match ignores case, so for example "Radio" gets the headphones icon. "text" and any
		 * unknown type both get the default document icon, so every branch sets an image and a
		 * recycled row never keeps its old icon.
		 */
		public void setImageDrawable(String type)
			{
			if(type.equalsIgnoreCase("radio"))
				{
				this.resource_image.setImageResource(R.drawable.headphones);
				}
			else if(type.equalsIgnoreCase("book"))
				{
				this.resource_image.setImageResource(R.drawable.book);
				}
			else if(type.equalsIgnoreCase("text"))
				{
				this.resource_image.setImageResource(R.drawable.text_document_default);
				}
			else
				{
				this.resource_image.setImageResource(R.drawable.text_document_default);
				}
			
			}
		}
	}
