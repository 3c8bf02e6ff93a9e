/*
 * Backs an expandable notice list in which every group row shows a notice's id and title with an
 * up or down arrow, and its single child row shows the content, an optional clickable link and the
 * date. Groups and children are two parallel lists indexed by group position, so a notice's detail
 * comes from the same index in the children list. A single holder field is reused for both row
 * kinds, while each inflated view keeps its own holder in its tag.
 */
package com.bravitra.agplove53.y2014.jinjubus.adapter;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.model.Notice;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseExpandableListAdapter {

	public static String TAG = "NoticeListAdapter";

	/**
	 * groups and children must stay the same length, since the child of group N is read from
	 * children at index N.
	 */
	private ArrayList<Notice> groups = null;
	private ArrayList<Notice> children = null;
	private LayoutInflater inflater = null;
	private Context context = null;
	private NoticeViewHolder holder = null;

	public NoticeListAdapter(Context context, ArrayList<Notice> groups, ArrayList<Notice> children){
		this.context           = context;
		this.inflater          = LayoutInflater.from(context);
		this.groups            = groups;
		this.children          = children;
	}

	/**
	 * Ignores childPosition and returns children[groupPosition], which matches getChildrenCount
	 * reporting exactly one child per group.
	 */
	@Override
	public Notice getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
        // Child rows are inflated once when no recycled view is given, and their three text views
        // are cached in the tag.
        if (convertView == null) {
            holder = new NoticeViewHolder();
            convertView = inflater.inflate(R.layout.activity_notice_list_child_listview_item, null);
            holder.tvContent   = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvUrl       = (TextView) convertView.findViewById(R.id.tvUrl);
            holder.tvDate      = (TextView) convertView.findViewById(R.id.tvDate);

            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }
        holder.tvContent.setText(getChild(groupPosition, childPosition).getContent());

        String url = getChild(groupPosition, childPosition).getUrl();

        // Visibility is set in both branches because a recycled child view may come from a notice
        // with the opposite URL state.
        if (TextUtils.isEmpty(url)) {
        	holder.tvUrl.setVisibility(View.GONE);
        }else {
        	holder.tvUrl.setVisibility(View.VISIBLE);
        	// The URL is wrapped in an anchor whose text is the msg_link_connect label plus the
        	// URL; LinkMovementMethod makes the link respond to taps.
        	String htNotice = "<a href=\"" + url + "\"> "
        			+ parent.getResources().getString(R.string.msg_link_connect) + " : " + url + " </a>";
        	holder.tvUrl.setText(CommonUtil.fromHtml(htNotice));
        	holder.tvUrl.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Date and time are joined with one space, e.g. a select date D and time T show as "D T".
        holder.tvDate.setText(getChild(groupPosition, childPosition).getRegSelectDate()
				+ " " + getChild(groupPosition, childPosition).getRegSelectTime());

		return convertView;
	}

	/**
	 * Each notice has exactly one detail row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Notice getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
            holder = new NoticeViewHolder();
            convertView = inflater.inflate(R.layout.activity_notice_list_group_listview_item, parent, false);
            holder.ivIndicator = (ImageView) convertView.findViewById(R.id.ivIndicator);
            holder.tvId        = (TextView) convertView.findViewById(R.id.tvId);
            holder.tvTitle     = (TextView) convertView.findViewById(R.id.tvTitle);

            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

		// The arrow points up while the group is expanded and down while it is collapsed; it is
		// set on every bind because recycled rows keep their old image.
		if (isExpanded) {
            holder.ivIndicator.setImageDrawable(
            		AppCompatResources.getDrawable(context, R.drawable.ic_keyboard_arrow_up_black_24dp));
        } else {
            holder.ivIndicator.setImageDrawable(
            		AppCompatResources.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp));
        }

		// The id is followed by a dot, e.g. id 7 shows "7.".
		holder.tvId.setText(getGroup(groupPosition).getId() + ".");
        holder.tvTitle.setText(getGroup(groupPosition).getTitle());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by both row kinds: group rows fill ivIndicator, tvId and tvTitle, child rows fill
	 * tvContent, tvUrl and tvDate.
	 */
	class NoticeViewHolder {
		public ImageView ivIndicator;
		public TextView tvId;
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvUrl;
		public TextView tvDate;
	}

}
