/*
 * Adapter that lists section titles in a ListView, each row pairing a title with an icon picked
 * from the section id at the same index. Titles and ids are copied at construction. getCount and
 * getItem use the titles. getView reuses recycled rows through a ResourceHolder kept in the view
 * tag, so child views are looked up once per inflated row.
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

public class SelectResourceAdapterClass extends BaseAdapter
	{
	private ArrayList<String> string_list;
	private ArrayList<String> section_id_list;
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * The argument order differs from the field order: section ids come first, titles second. The
	 * id list must be at least as long as the title list, because getView reads both lists at each
	 * position below getCount.
	 */
	SelectResourceAdapterClass(Context context, ArrayList<String> section_id_list, ArrayList<String> title_list)
		{
		super();

		this.string_list=new ArrayList<String>(title_list);
		this.section_id_list=new ArrayList<String>(section_id_list);
		
		this.mContext = context;
		
		mInflater = (LayoutInflater) this.mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		}

	public int getCount() { return this.string_list.size(); }
	public Object getItem(int position) { return this.string_list.get(position); }
	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent) 
		{
		ResourceHolder holder;

		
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
		
		// Ids are compared as text, so "03" does not match "3" and falls through to the no-icon
		// branch.
		holder.setImageDrawable(this.section_id_list.get(position).toString());
		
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
		 * Eight fixed ids map to icons. The order of the tests does not matter, because each id
		 * can match only one branch.
		 */
		public void setImageDrawable(String section_id)
			{
			// picks the icon of the section; other ids show none, as a new row does
			if(section_id.equalsIgnoreCase("3"))
				{
				this.resource_image.setImageResource(R.drawable.belief);
				}
			else if(section_id.equalsIgnoreCase("4"))
				{
				this.resource_image.setImageResource(R.drawable.health);
				}
			else if(section_id.equalsIgnoreCase("6"))
				{
				this.resource_image.setImageResource(R.drawable.growup);
				}
			else if(section_id.equalsIgnoreCase("10"))
				{
				this.resource_image.setImageResource(R.drawable.work);
				}
			else if(section_id.equalsIgnoreCase("5"))
				{
				this.resource_image.setImageResource(R.drawable.friendlove);
				}
			else if(section_id.equalsIgnoreCase("7"))
				{
				this.resource_image.setImageResource(R.drawable.marriage);
				}
			else if(section_id.equalsIgnoreCase("8"))
				{
				this.resource_image.setImageResource(R.drawable.addicted);
				}
			else if(section_id.equalsIgnoreCase("9"))
				{
				this.resource_image.setImageResource(R.drawable.care);
				}
			else
				{
				this.resource_image.setImageDrawable(null);
				}
			
			}
		}
	}
