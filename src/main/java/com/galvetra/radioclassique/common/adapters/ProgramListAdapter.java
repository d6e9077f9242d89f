/*
 * Feeds an ExpandableListView from a list of Program groups. Each group row shows a day name, and
 * each child row shows one transmission's title and its time interval. Row views are inflated once
 * and then reused through holder objects kept in the view tag. The constructor also hooks expand
 * and collapse listeners on the same list view, and these record each group's state in
 * groupStatus.
 */
package com.galvetra.radioclassique.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galvetra.radioclassique.common.R;
import com.galvetra.radioclassique.common.model.Program;

import java.util.List;

public class ProgramListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<Program> mGroupCollection;
    private ExpandableListView mExpandableListView;
    /**
     * Holds one entry per group: 1 while expanded and 0 while collapsed. It is sized once from the
     * list at construction, so it only covers the groups present at that time.
     */
    private int[] groupStatus;

    public ProgramListAdapter(Context context, ExpandableListView pExpandibleListView, List<Program> collection) {
        mContext = context;
        mGroupCollection = collection;
        mExpandableListView = pExpandibleListView;

        groupStatus = new int[collection.size()];

        // Listeners are attached here, so building the adapter replaces any expand or collapse
        // listener already set on that list view.
        setListEvent();
    }

    private void setListEvent(){
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int pGroupPosition) {
                groupStatus[pGroupPosition] = 1;

            }

        });

        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int pGroupPosition) {
                groupStatus[pGroupPosition] = 0;

            }
        });
    }

    /**
     * Returns the child's title string rather than the transmission object.
     */
    public String getChild(int groupPosition, int childPosition) {

        return mGroupCollection.get(groupPosition).getTransmissions()
                .get(childPosition).getTitle();

    }

    /**
     * Child ids are just positions within the group. Because hasStableIds returns true, the list
     * treats each position as a lasting identity.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;

        // A null convertView means no recycled row is available. The row is inflated and its two
        // TextViews are cached in a ChildHolder in the view tag, so later reuse skips
        // findViewById.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.program_list_item, null);

            childHolder = new ChildHolder();

            childHolder.title = (TextView) convertView
                    .findViewById(R.id.program_title);

            childHolder.time = (TextView) convertView
                    .findViewById(R.id.program_time);

            convertView.setTag(childHolder);
        } else {
            // A recycled child row carries the ChildHolder that was set when it was first
            // inflated.
            childHolder = (ChildHolder) convertView.getTag();
        }

        childHolder.title.setText(mGroupCollection.get(groupPosition)
                .getTransmissions().get(childPosition).getTitle());

        // The time text comes from the group's Program, which works out the interval for the
        // transmission at this child index.
        childHolder.time.setText(mGroupCollection.get(groupPosition)
                .getTransmissionIntervalTime(childPosition));

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {

        return mGroupCollection.get(groupPosition).getTransmissions().size();

    }

    public Object getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    public int getGroupCount() {
        return mGroupCollection.size();
    }

    /**
     * Group ids are positions, so reordering the Program list changes which group an id names.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;

        // Group rows use the same inflate-once, reuse-by-tag scheme as child rows, with a
        // GroupHolder holding only the title view.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.program_list_group, null);

            groupHolder = new GroupHolder();

            groupHolder.title = (TextView) convertView
                    .findViewById(R.id.group_title);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // Header text is the group's day name.
        groupHolder.title.setText(mGroupCollection.get(groupPosition)
                .getNameOfDay());

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child row can be selected, so child click listeners on the list receive taps.
     */
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    class GroupHolder {

        TextView title;

    }

    /**
     * Caches a child row's title and time views so that getChildView can reuse them.
     */
    class ChildHolder {

        TextView title;
        TextView time;

    }
}
